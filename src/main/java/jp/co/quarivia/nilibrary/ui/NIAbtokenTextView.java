/*
 * Text view that installs the instance from NILinkMovementMethod.getInstance() as its movement
 * method in all three constructors, so it behaves the same whether it is built in code or inflated
 * from XML.
 */
package jp.co.quarivia.nilibrary.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NIAbtokenTextView extends AppCompatTextView {
    public NIAbtokenTextView(Context context) {
        super(context);
        setMovementMethod(NILinkMovementMethod.getInstance());
    }

    public NIAbtokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(NILinkMovementMethod.getInstance());
    }

    public NIAbtokenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(NILinkMovementMethod.getInstance());
    }
}

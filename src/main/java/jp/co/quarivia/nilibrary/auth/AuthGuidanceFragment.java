/*
 * Renders one page of the login guide, chosen by the page number passed through newInstance and
 * read back in onCreate. That number picks both the layout and the message text. Controls found in
 * the inflated layout are wired to the hosting activity through AuthGuidanceListener. A layout
 * therefore decides which actions its page offers simply by which control ids it contains.
 */
package jp.co.quarivia.nilibrary.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

public class AuthGuidanceFragment extends Fragment {
    private AuthGuidanceListener mListener;
    /**
     * Used when no arguments were set, which gives the first guide page.
     */
    private int ownPageId = AuthGuidanceActivity.PAGE_ID_GUIDANCE_START;

    /**
     * The page number travels in the arguments Bundle, so a fragment recreated by the framework
     * keeps its page.
     */
    public static AuthGuidanceFragment newInstance(int pageNum) {
        AuthGuidanceFragment fragment = new AuthGuidanceFragment();
        Bundle args = new Bundle();
        args.putInt("pageNum", pageNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthGuidanceListener) {
            mListener = (AuthGuidanceListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            ownPageId = args.getInt("pageNum");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getLayout(inflater, container);
        setMessage(rootView);
        setClickEvent(rootView);
        return rootView;
    }

    /**
     * Page ids outside 1–7 match no branch and return null.
     */
    private View getLayout(LayoutInflater inflater, ViewGroup container) {
        View rootView = null;
        if(ownPageId == AuthGuidanceActivity.PAGE_ID_GUIDANCE_START) {
            rootView = inflater.inflate(R.layout.activity_auth_guidance_page1, container, false);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_AUTH_CHOICE) {
            rootView = inflater.inflate(R.layout.activity_auth_guidance_page2, container, false);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_QR_1) {
            rootView = inflater.inflate(R.layout.activity_auth_guidance_qr1, container, false);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_QR_2) {
            rootView = inflater.inflate(R.layout.activity_auth_guidance_qr2, container, false);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_PASS_1) {
            rootView = inflater.inflate(R.layout.activity_auth_guidance_pass1, container, false);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_PASS_2) {
            rootView = inflater.inflate(R.layout.activity_auth_guidance_pass2, container, false);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_PASS_3) {
            rootView = inflater.inflate(R.layout.activity_auth_guidance_pass3, container, false);
        }
        return rootView;
    }

    private void setMessage(View rootView) {
        TextView msg = rootView.findViewById(R.id.guide_message);
        // Pages 1 to 6 build the message by joining string resources, e.g. the first password page
        // joins three of them. Page 7 returns early and keeps whatever its layout puts in
        // guide_message, and an unknown id sets empty text.
        String message = "";
        if(ownPageId == AuthGuidanceActivity.PAGE_ID_GUIDANCE_START) {
            message += getString(R.string.auth_guide_desc1) +
                    getString(R.string.auth_guide_desc2);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_AUTH_CHOICE) {
            message += getString(R.string.auth_guide_desc3);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_QR_1) {
            message += getString(R.string.auth_guide_qr_desc1) +
                    getString(R.string.auth_guide_desc7);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_QR_2) {
            message += getString(R.string.auth_guide_client_desc1) +
                    getString(R.string.auth_guide_client_desc2);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_PASS_1) {
            message += getString(R.string.auth_guide_pass_desc1) +
                    getString(R.string.auth_guide_desc7) +
                    getString(R.string.auth_guide_pass_desc2);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_PASS_2) {
            message += getString(R.string.auth_guide_client_desc1) +
                    getString(R.string.auth_guide_client_desc3);
        } else if(ownPageId == AuthGuidanceActivity.PAGE_ID_PASS_3) {
            //何もしない
            return;
        }
        msg.setText(message);
    }

    /**
     * Each lookup may return null because each page layout holds only some of these ids. Only the
     * views that are found get a listener.
     */
    private void setClickEvent(View rootView) {
        TextView nextQr = rootView.findViewById(R.id.guide_next_qr);
        if(nextQr != null) {
            nextQr.setOnClickListener(v -> {
                NIUIEvent.antiRenda(v);
                mListener.nextQRGuidance();
            });
        }

        TextView nextPass = rootView.findViewById(R.id.guide_next_pass);
        if(nextPass != null) {
            nextPass.setOnClickListener(v -> {
                NIUIEvent.antiRenda(v);
                mListener.nextPassGuidance();
            });
        }

        TextView sendQr = rootView.findViewById(R.id.guide_load_qr);
        if(sendQr != null) {
            sendQr.setOnClickListener(v -> {
                NIUIEvent.antiRenda(v);
                mListener.nextLoadQr();
            });
        }

        TextView sendClient = rootView.findViewById(R.id.guide_use_cert_file);
        if(sendClient != null) {
            sendClient.setOnClickListener(v -> {
                NIUIEvent.antiRenda(v);
                mListener.nextUseClientCert();
            });
        }

        // Fires prevSpecial, which steps the activity's page back by exactly one.
        TextView prevSpecial = rootView.findViewById(R.id.guide_prev_special);
        if(prevSpecial != null) {
            prevSpecial.setOnClickListener(v -> {
                NIUIEvent.antiRenda(v);
                mListener.prevSpecial();
            });
        }

        // The text is read when the button is clicked, not when the view is built, so the values
        // typed last are sent. Checking and URL shaping happen in execPasswordAuth.
        TextView passLogin = rootView.findViewById(R.id.guide_pass_login);
        if(passLogin != null) {
            passLogin.setOnClickListener(v -> {
                NIUIEvent.antiRenda(v);
                TextView idC = rootView.findViewById(R.id.guide_pass_id_c);
                TextView passC = rootView.findViewById(R.id.guide_pass_pass_c);
                TextView urlC = rootView.findViewById(R.id.guide_pass_url_c);
                String loginid = idC.getText().toString();
                String password = passC.getText().toString();
                String url = urlC.getText().toString();
                mListener.execPasswordAuth(loginid, password, url);
            });
        }
    }
}

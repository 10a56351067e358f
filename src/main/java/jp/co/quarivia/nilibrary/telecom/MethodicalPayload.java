/*
 * Queues commands and sends them through NITelecom in batches of at most parallel commands, one
 * batch in flight at a time. Each batch is an NITelecomPayload whose base callback is this object.
 * When a batch's reply arrives, onTelecomCallback sends the next batch, and after the queue is
 * empty it hands the last reply to entireCallback. flagMoving is the shared state that keeps
 * partRun from sending a second batch while one is outstanding; an error stops the chain and
 * leaves the unsent commands queued.
 */
package jp.co.quarivia.nilibrary.telecom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MethodicalPayload implements NITelecomCallBack{
    NITelecom telecom;
    //送信待ちのコマンド一覧
    ArrayList<OneSet<String,String>> list;
    NITelecomCallBack entireCallback;
    /**
     * True from the moment a batch is handed to telecom until its callback or error arrives.
     */
    boolean flagMoving = false;
    //一度にまとめて送信するコマンドの数
    int parallel = 10;
    public MethodicalPayload(NITelecom telecom){
        this.telecom = telecom;
        list = new ArrayList<>();
    }
    public void setEntireCallback(NITelecomCallBack entireCallback){
        this.entireCallback = entireCallback;
    }
    //コマンドを打ち込みます。
    public void oneSet(String command,Map<String,String> payload,NITelecomCallBack telecomCallBack){
        // OneSet is built as a raw type here; its fields are read back as a String-keyed map in
        // partRun.
        list.add(new OneSet(command,payload,telecomCallBack));
    }
    public boolean isMoving(){return flagMoving;}
    public void setParallel(int x){parallel = x;}

    public void methodicalRun(){
        partRun();
    }
    protected void partRun(){
        //動いている場合 戻る
        if(flagMoving){return;}
        // Clamps the batch size so that zero or a negative value still sends one command per
        // round.
        parallel = Math.max(1,parallel);
        NITelecomPayload<String,String> payload = new NITelecomPayload<>();
        int i = 0;
        // With 25 commands queued and parallel 10, successive rounds send 10, 10 and 5;
        // iterator.remove takes each command off the queue as it is batched.
        for(Iterator<OneSet<String,String>> it = list.iterator(); it.hasNext() && i < parallel ;){
            OneSet<String,String> one = it.next();
            payload.oneSet(one.command,one.payload,one.callBack);
            it.remove();
            i++;
        }
        //payload の個数が０ということは 空っぽということ
        if(payload.size()>0){
            // With this as the base callback, the reply reaches onTelecomCallback below, which
            // continues the chain.
            payload.setBaseCallback(this);
            telecom.communication(payload);
            // Set only when something was sent, so an empty queue leaves the object idle.
            flagMoving = true;
        }
    }

    @Override
    public void onTelecomCallback(JSONObject json) {
        flagMoving = false;
        // entireCallback receives only the last batch's JSON, and only once the queue has drained.
        if(list.size()>0){partRun();}
        else{
            if(entireCallback!=null){entireCallback.onTelecomCallback(json);}
        }
    }

    @Override
    public void onTelecomError(int code, String message) {
        // Cleared after an error so later methodicalRun calls can send the remaining
        // commands.
        flagMoving = false;
        // Commands not yet sent remain in list and go out on the next methodicalRun.
        if(entireCallback!=null){entireCallback.onTelecomError(code,message);}
    }


    /**
     * Holds one command's arguments until partRun copies them into a batch.
     */
    static class OneSet<K,V>{
        String command;
        Map<K,V> payload;
        NITelecomCallBack callBack;
        public OneSet(String c,Map<K,V> p,NITelecomCallBack b){
            this.command = c;
            this.payload = p;
            this.callBack = b;
        }
    }
}

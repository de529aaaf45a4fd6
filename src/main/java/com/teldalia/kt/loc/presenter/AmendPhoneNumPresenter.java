/*
 * Validates the input for a phone number change and hands the requests to the view, which runs the
 * actions; handleAction then shows the server's reply. initData reads the phone and source extras,
 * and release drops the context and view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;

import com.teldalia.kt.action.EditPhoneNumAction;
import com.teldalia.kt.action.EditPhoneVerificationCodeAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IAmendPhoneNumView;
import com.teldalia.kt.network.KtAction;

public class AmendPhoneNumPresenter {
    private Context context;
    private IAmendPhoneNumView view;
    private String phone;
    private int source;


    public AmendPhoneNumPresenter(Context context, IAmendPhoneNumView view){
        this.context = context;
        this.view = view;
    }

    public void initData(Intent intent){
        phone = intent.getStringExtra("phone");
        source = intent.getIntExtra("source",0);
    }

    public String getPhone(){
        return phone;
    }

    /**
     * An empty phone is reported before an empty code. Only when both are present does the view
     * get the user's uuid together with the imei, phone and code.
     */
    public void editPhoneNum(String imei, String phone, String code){
        if (phone.length() <= 0) {
            view.notifyToast(context.getString(R.string.amend_phonenum_hint2));
        } else if (code.length() <= 0) {
            view.notifyToast(context.getString(R.string.amend_phonenum_codehint));
        } else {
            view.notifyEditPhoneNumAction(LoveSdk.getLoveSdk().getUuid(), imei, phone, code);
        }
    }

    public void getVerificationCode(String imei, String phone){
        if (phone.length() <= 0) {
            view.notifyToast(context.getString(R.string.amend_phonenum_hint2));
        } else {
            view.notifyEditPhoneVerificationCodeAction(LoveSdk.getLoveSdk().getUuid(), imei, phone);
        }
    }

    /**
     * Both actions show the reply's resDesc text; only a phone number edit also sets the screen
     * result.
     */
    public void handleAction(KtAction action){
        if (action instanceof EditPhoneVerificationCodeAction) {
            view.notifyShowToast(action.getKtMessage().getResDesc());
        } else if (action instanceof EditPhoneNumAction) {
            view.notifyShowToast(action.getKtMessage().getResDesc());
            view.notifySetResult();
        }
    }

    /**
     * Drops both references; later calls that use the context or view will fail, so call this
     * last.
     */
    public void release(){
        context = null;
        view = null;
    }
}

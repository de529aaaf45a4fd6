/*
 * Registers a new phone account through RegisterActivity. The code button brings up a picture-code
 * dialog, and once that code is confirmed the SMS code is sent. The code, the password and its
 * repeat then create the account. The second test checks the agreement link and the form's
 * refusals in order: passwords that differ, the agreement not accepted, then a wrong code refused
 * by the server.
 */
package com.teldalia.kt.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.RegisterActivity;
import com.teldalia.kt.loc.widget.ImageVerificationDialog;
import com.teldalia.kt.res.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AccountBase {

    private static String newPhone() {
        return uniqueName("1386");
    }

    /** Picture code, then the SMS code, then the account; back on the login screen the name is filled. */
    @Test
    public void registersWithPhoneAndVerificationCode() {
        click(loginScreen(), R.id.login_btn_register);
        RegisterActivity r = startedActivity(RegisterActivity.class);
        String phone = newPhone();
        type(r, R.id.register_editname, phone);
        click(r, R.id.register_btn_code);
        waitFor("the picture code", () -> ShadowDialog.getLatestDialog() instanceof ImageVerificationDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) d.findViewById(R.id.image_imag_code)).getDrawable());
        ((EditText) d.findViewById(R.id.edit_imag_code)).setText(BackEnd.lastCode(phone));
        d.findViewById(R.id.imag_code_dialog_ok).performClick();
        // The dialog closing and the code button becoming unclickable together mark that the
        // countdown has begun.
        waitFor("the code countdown", () -> !d.isShowing() && !r.findViewById(R.id.register_btn_code).isClickable());

        type(r, R.id.register_editcode, BackEnd.lastCode(phone));
        type(r, R.id.register_editpw, "secret1");
        type(r, R.id.register_editrepw, "secret1");
        click(r, R.id.register_btn_register);
        waitForToast("registered");
        assertTrue(r.isFinishing());
        State.Account a = BackEnd.state().account(phone);
        assertNotNull(a);
        assertEquals("secret1", a.password);
        // A newly built login screen already holds the registered phone in its name field.
        assertEquals(phone, text(loginScreen(), R.id.login_editname));
    }

    /** The agreement page, the field checks before sending, and a wrong SMS code refused by the server. */
    @Test
    public void registerChecksItsFieldsAndShowsTheAgreement() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(r, R.id.register_btn_xy);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(app.getString(R.string.register_xy), web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("user_protocol.html"));

        String phone = newPhone();
        type(r, R.id.register_editname, phone);
        type(r, R.id.register_editpw, "secret1");
        type(r, R.id.register_editrepw, "secret2");
        // The code field is filled, so the form's checks get past it to the passwords.
        type(r, R.id.register_editcode, "000000");
        click(r, R.id.register_btn_register);
        waitForToast(app.getString(R.string.register_hint_passw));
        type(r, R.id.register_editrepw, "secret1");
        // After this click the register press stops at the agreement hint. register_btn_tyxy then
        // lets it through to the server.
        click(r, R.id.register_img_xy);
        click(r, R.id.register_btn_register);
        waitForToast(app.getString(R.string.register_hint_xy));
        click(r, R.id.register_btn_tyxy);
        click(r, R.id.register_btn_register);
        waitForToast("wrong verification code");
        assertFalse(r.isFinishing());
        // The refused code leaves no account for the phone.
        assertNull(BackEnd.state().account(phone));
    }
}

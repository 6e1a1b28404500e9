/*
 * Lets an applet add a phone contact by opening the system contacts app's insert screen, filled in
 * from the call's JSON, and answers once that screen returns. invoke sends "addPhoneContact" to
 * addPhoneContact, which starts the screen under a fixed request code. onActivityResult checks
 * that code and answers success or cancel. Unknown events are ignored and get no answer.
 */
package com.syvonix.mop.plugins.apis.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ContactPlugin extends BaseApi {

    /**
     * The request code is sent by addPhoneContact and checked again in onActivityResult, so both
     * must use this same constant.
     */
    private static final int REQUEST_ADD_CONTACT = 0x0C0A;

    /**
     * Opens the contacts app's new-contact screen filled from the applet's fields (name, phones,
     * email, organisation, title); the answer comes once the user saves or leaves it.
     */
    private void addPhoneContact(JSONObject param, ICallback callback) {
        // Each missing key gives an empty string, so the spaces are collapsed after joining;
        // lastName "Li", no middleName and firstName "Wei" give "Li  Wei", which becomes "Li Wei".
        String name = (param.optString("lastName") + " " + param.optString("middleName") + " " + param.optString("firstName")).trim().replaceAll("\\s+", " ");
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, param.optString("mobilePhoneNumber"));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, param.optString("workPhoneNumber"));
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, param.optString("email"));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, param.optString("organization"));
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, param.optString("title"));
        // The activity's result comes back through onActivityResult with this request code, not as
        // a return value here.
        callback.startActivityForResult(intent, REQUEST_ADD_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        // A result carrying any other request code gets no answer here.
        if (requestCode != REQUEST_ADD_CONTACT) {
            return;
        }
        // Any result other than RESULT_OK, such as leaving with back, is reported as a cancel; a
        // success carries an empty JSON object.
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new JSONObject());
        } else {
            callback.onCancel();
        }
    }

    public ContactPlugin(Context context) {
        super(context);
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        switch (event) {
            case "addPhoneContact":
                addPhoneContact(param, callback);
                break;
            default:
                // An unknown event gets no callback at all, so the caller is never answered.
                break;
        }
    }

    @Override
    @NotNull
    public String[] apis() {
        // These names must match the cases in invoke.
        return new String[]{"addPhoneContact"};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

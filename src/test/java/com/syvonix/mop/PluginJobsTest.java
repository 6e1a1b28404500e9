package com.syvonix.mop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatapp.AppStart;
import com.syvonix.lib.applet.Answers;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.mop.plugins.R;
import com.syvonix.mop.plugins.apis.device.NFCPlugin;
import com.syvonix.mop.plugins.modules.location.LocationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plugins' jobs, each from an applet's call into the plugin the app registered (the NFC one with the applet's screen). */
public class PluginJobsTest extends AppStart {

    private IApi api(String name) throws Exception {
        start();
        return FinAppClient.INSTANCE.getExtensionApiManager().getRegisteredApis().get(name);
    }

    /** The device's geocoder, which knows the places the test gives it. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        static List<Address> places = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void chooseLocationAnswersThePickedPlaceOrFailsWithoutOne() throws Exception {
        IApi plugin = api("chooseLocation");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        Address office = new Address(Locale.US);
        office.setFeatureName("Office");
        office.setAddressLine(0, "1 Bund Road");
        office.setLatitude(31.24);
        office.setLongitude(121.49);
        PlacesGeocoder.places = List.of(office);

        Answers answers = new Answers();
        plugin.invoke("chooseLocation", new JSONObject(), answers);
        ActivityController<LocationActivity> screen = Robolectric.buildActivity(LocationActivity.class, started(LocationActivity.class)).setup();
        RecyclerView places = screen.get().findViewById(R.id.rvPlaces);
        await("the places", () -> places.getAdapter().getItemCount() == 1);
        places.measure(0, 0);
        places.layout(0, 0, 1000, 1000);
        click(places.getChildAt(0));
        assertTrue(screen.get().isFinishing());
        assertEquals(List.of("ok {\"name\":\"Office\",\"address\":\"1 Bund Road\",\"latitude\":31.24,\"longitude\":121.49}"), answers.got);
        screen.pause().stop().destroy();

        // Left without a pick: the applet is told it failed.
        plugin.invoke("chooseLocation", new JSONObject(), answers);
        Robolectric.buildActivity(LocationActivity.class, started(LocationActivity.class)).setup().pause().stop().destroy();
        assertEquals("fail", answers.got.get(1));
    }

    @Test
    public void startAndStopRecordRecordIntoAFile() throws Exception {
        IApi plugin = api("startRecord");
        assertEquals(plugin, FinAppClient.INSTANCE.getExtensionApiManager().getRegisteredApis().get("stopRecord"));
        Answers answers = new Answers();
        plugin.invoke("stopRecord", new JSONObject(), answers);
        plugin.invoke("startRecord", new JSONObject(), answers);
        plugin.invoke("startRecord", new JSONObject(), answers);
        plugin.invoke("stopRecord", new JSONObject(), answers);
        assertEquals(List.of("fail", "ok {}", "fail"), answers.got.subList(0, 3));
        String file = new JSONObject(answers.got.get(3).substring(3)).getString("tempFilePath");
        assertTrue(file, file.startsWith(app.getCacheDir().getAbsolutePath()) && file.endsWith(".aac") && new File(file).isFile());
    }

    @Test
    public void addPhoneContactOpensTheNewContactFilledAndAnswersWhenSaved() throws Exception {
        IApi plugin = api("addPhoneContact");
        Answers answers = new Answers();
        plugin.invoke("addPhoneContact", new JSONObject().put("firstName", "Mei").put("lastName", "Li")
                .put("mobilePhoneNumber", "13800000000").put("organization", "Syvonix"), answers);
        assertEquals(ContactsContract.Intents.Insert.ACTION, answers.forResult.getAction());
        assertEquals("Li Mei", answers.forResult.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", answers.forResult.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Syvonix", answers.forResult.getStringExtra(ContactsContract.Intents.Insert.COMPANY));

        plugin.onActivityResult(answers.requestCode + 1, Activity.RESULT_OK, null, answers);
        plugin.onActivityResult(answers.requestCode, Activity.RESULT_CANCELED, null, answers);
        plugin.onActivityResult(answers.requestCode, Activity.RESULT_OK, null, answers);
        assertEquals(List.of("cancel", "ok {}"), answers.got);
    }

    @Test
    public void nfcReadAnswersEachTagHandedToTheActivity() throws Exception {
        start();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        NFCPlugin plugin = new NFCPlugin(screen);
        plugin.onCreate();
        plugin.onResume();
        Answers answers = new Answers();
        plugin.invoke("nfcRead", new JSONObject(), answers);

        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0});
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1}, new int[]{1}, new Bundle[]{nfcA}, 0L);
        plugin.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        plugin.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals(List.of("ok {\"data\":{\"ID\":\"a104\",\"reversedId\":\"04a1\",\"dec\":41220,\"reversedDec\":1185,\"Technologies\":\"NfcA\"}}"), answers.got);
    }
}

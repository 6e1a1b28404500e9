package com.syvonix.finochat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.model.account.FinPhoneVerify;
import com.syvonix.finochat.model.contact.branch.BranchesList;
import com.syvonix.finochat.model.contact.profile.ProfileFederationReq;
import com.syvonix.finochat.model.db.Organization;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.model.space.InfoSync;
import com.syvonix.finochat.model.tags.TagUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void tagUsersTravelInABundleAndAreOneUserPerFcid() {
        Bundle out = new Bundle();
        out.putParcelableArrayList("users", new ArrayList<>(Arrays.asList(
                new TagUser("@a:x.org", "Ann"), new TagUser("@b:x.org", null))));
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle in = parcel.readBundle(TagUser.class.getClassLoader());
        parcel.recycle();

        ArrayList<TagUser> users = in.getParcelableArrayList("users");
        assertEquals("@a:x.org", users.get(0).getToFcid());
        assertEquals("Ann", users.get(0).getRemark());
        assertNull(users.get(1).getRemark());

        // A selection set keeps one entry per fcid, whatever the remark.
        Set<TagUser> selected = new HashSet<>(users);
        selected.add(new TagUser("@a:x.org", "other remark"));
        assertEquals(2, selected.size());
    }

    @Test
    public void sharedUrlSurvivesAParcelWithNullFields() {
        SharedUrl url = new SharedUrl(null, "d", "https://x.org/p", null, "src");
        Parcel parcel = Parcel.obtain();
        url.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SharedUrl back = SharedUrl.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(url, back);
    }

    @Test
    public void branchCountAddsBranchesAndUsersAndSkipsNulls() {
        BranchesList list = new BranchesList();
        assertEquals(0, list.getCount());
        list.branches = new ArrayList<>(Arrays.asList(new Organization(), new Organization()));
        assertEquals(2, list.getCount());
        list.users = new ArrayList<>();
        assertEquals(2, list.getCount());
    }

    @Test
    public void federationRequestTakesTheDomainAfterTheFirstColon() {
        assertEquals("x.org:8448", new ProfileFederationReq("@alice:x.org:8448").domain);
        assertEquals("alice", new ProfileFederationReq("alice").domain);
        assertTrue(new ProfileFederationReq("@alice:x.org").url.contains("/users/@alice:x.org/profiles"));
    }

    @Test
    public void phoneVerifySendsTheMobileAsPhone() {
        JsonObject json = new Gson().toJsonTree(new FinPhoneVerify("13800000000", "1234", "login"))
                .getAsJsonObject();
        assertEquals("13800000000", json.get("phone").getAsString());
        assertEquals("1234", json.get("verifyCode").getAsString());
        assertEquals(3, json.size());
    }

    @Test
    public void readRangeInfoSurvivesAParcel() {
        InfoSync info = new InfoSync();
        HashMap<String, ArrayList<String>> tags = new HashMap<>();
        tags.put("sales", new ArrayList<>(Arrays.asList("@a:x", "@b:x")));
        info.getTag().setTag_info(tags);
        info.getTag().setDisplay_name("sales");
        info.getContact().setContact_info(new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList("@c:x")), new ArrayList<>(Arrays.asList("Carl")))));
        info.setGroup(null);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.writeString("next");
        parcel.setDataPosition(0);
        InfoSync back = InfoSync.CREATOR.createFromParcel(parcel);
        assertEquals("next", parcel.readString());
        parcel.recycle();
        assertEquals(info, back);
    }
}

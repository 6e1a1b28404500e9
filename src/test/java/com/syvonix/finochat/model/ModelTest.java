package com.syvonix.finochat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.model.account.FinPhoneVerify;
import com.syvonix.finochat.model.contact.Tag;
import com.syvonix.finochat.model.contact.branch.BranchesList;
import com.syvonix.finochat.model.contact.profile.ProfileFederationReq;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.Organization;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.model.space.InfoSync;
import com.syvonix.finochat.model.tags.TagUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileKey;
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

    @Test
    public void tagsKeepTheirFriendsAndANullListThroughABundle() {
        Bundle out = new Bundle();
        out.putParcelableArrayList("tags", new ArrayList<>(Arrays.asList(
                new Tag("family", Arrays.asList(new Friend("@bob:x.org", "!r:x.org", "Bob", false),
                        new Friend("@news-bot:x.org", "!n:x.org", null, true))),
                new Tag("empty", null))));
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle in = parcel.readBundle(Tag.class.getClassLoader());
        parcel.recycle();

        ArrayList<Tag> tags = in.getParcelableArrayList("tags");
        Friend bot = tags.get(0).getMembers().get(1);
        assertEquals("!r:x.org", tags.get(0).getMembers().get(0).getRoomId());
        assertEquals("Bob", tags.get(0).getMembers().get(0).getRemark());
        assertTrue(bot.getIsBot());
        assertNull(bot.getRemark());
        assertEquals("empty", tags.get(1).getTag());
        assertNull(tags.get(1).getMembers());
    }

    @Test
    public void friendsAreBotsByIdAndShareADomainOnlyWhenBothHaveOne() {
        assertTrue(Friend.isBot("@news-bot:x.org"));
        assertFalse(Friend.isBot("@bob:x.org"));
        assertFalse(Friend.isBot(null));
        assertTrue(Friend.sameDomain("@a:x.org", "@b:x.org"));
        assertFalse(Friend.sameDomain("@a:x.org", "@b:y.org"));
        assertTrue(Friend.sameDomain("a", "a"));
        assertFalse(Friend.sameDomain("a", "b"));
        assertFalse(Friend.sameDomain(null, "@b:x.org"));
    }

    @Test
    public void mediaViewerDataKeepsItsEncryptedFilesAndDefaultsThroughAParcel() {
        EncryptedFileInfo file = new EncryptedFileInfo();
        file.url = "mxc://x.org/abc";
        file.iv = "iv";
        file.key = new EncryptedFileKey();
        file.key.k = "secret";
        // the form the room's image viewer builds: userId, original and size left to their defaults
        MediaViewerData data = new MediaViewerData("{}", "m.image", "mxc://x.org/abc", "image/png", file,
                null, null, null, "a.png", "$e");
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MediaViewerData back = (MediaViewerData) MediaViewerData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("mxc://x.org/abc", back.getEncryptedFileInfo().url);
        assertEquals("secret", back.getEncryptedFileInfo().key.k);
        assertNull(back.getThumbEncryptedFileInfo());
        assertEquals("$e", back.getEventId());
        assertNull(back.getUserId());
        assertEquals(Boolean.FALSE, back.getHasOriginalImage());
        assertEquals(Long.valueOf(0L), back.getFileSize());
    }
}

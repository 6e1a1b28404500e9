/*
 * Lets a room admin rename a room. start() puts the room and user ids into the intent, and
 * onCreate hands them to loadRoomFromIntent, which resolves a session and room and finishes the
 * activity if any piece is missing or the user is not an admin. initViews therefore runs only once
 * room and roomName are set. The menu's complete item calls saveRoomName, which checks the trimmed
 * input and passes it to Room.updateName with the shared updateCallback. On success that callback
 * sets RESULT_OK and closes the screen; on failure it leaves the screen open and shows a toast.
 */
package com.syvonix.finochatmessage.detail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.matrix.ChannelKt;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Utils;
import com.syvonix.finochatmessage.R;
import com.syvonix.utility.views.ClearableEditText;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

public class RoomNameModifyActivity extends BaseActivity {

    private Room room;
    private String roomName;
    private ClearableEditText nameInput;
    /**
     * One instance serves every save attempt, and its methods report how Room.updateName turned
     * out.
     */
    private final ApiCallback<Void> updateCallback = new ApiCallback<Void>() {
        private void showMessage(String msg) {
            // Skips empty text, so a null message (as onSuccess passes) or an error with no
            // localized message shows no toast.
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(RoomNameModifyActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Void info) {
            showMessage(null);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onMatrixError(MatrixError e) {
            // A status of 400 shows a fixed message; any other status shows the error's own
            // localized text.
            if (e.mStatus == 400) {
                showMessage("名称已存在");
            } else {
                showMessage(e.getLocalizedMessage());
            }
        }

        @Override
        public void onNetworkError(Exception e) {
            showMessage(e.getLocalizedMessage());
        }


        @Override
        public void onUnexpectedError(Exception e) {
            showMessage(e.getLocalizedMessage());
        }
    };

    /**
     * Each failed check calls finish() and returns, leaving room or roomName unset, and onCreate
     * detects this through isFinishing().
     */
    private void loadRoomFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String roomId = intent.getStringExtra("EXTRA_ROOM_ID");
        if (TextUtils.isEmpty(roomId)) {
            finish();
            return;
        }
        String userId = intent.getStringExtra("EXTRA_ID");
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        MXSession session = ServiceFactory.getInstance().getSessionManager().getSession(userId);
        if (session == null) {
            finish();
            return;
        }

        room = session.getDataHandler().getRoom(roomId);
        if (room == null) {
            finish();
            return;
        }

        // Non-admins never reach the editing views.
        if (!RoomUtils.isAdmin(userId, room)) {
            finish();
            return;
        }
        roomName = RoomUtils.getRoomDisplayName(this, session, room, 2);

        // A channel display name such as "#news" becomes "news", so the field holds only the
        // editable part; saveRoomName adds the "#" back before sending.
        if (room.getState().isChannel && roomName.startsWith("#")) {
            roomName = roomName.substring(1);
        }
    }

    /**
     * loadRoomFromIntent reads these extras back under the same keys.
     */
    public static void start(Context context, String roomId, String userId) {
        final Intent intent = new Intent(context, RoomNameModifyActivity.class);
        intent.putExtra("EXTRA_ROOM_ID", roomId);
        intent.putExtra("EXTRA_ID", userId);
        context.startActivity(intent);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_room_name_modify);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("修改" + ChannelKt.getRoomType(room) + "名称");
        }

        TextView tvNameTitle = findViewById(R.id.tv_room_name);
        tvNameTitle.setText(ChannelKt.getRoomType(room) + "名称");

        nameInput = findViewById(R.id.edt_modify_room_name);
        nameInput.setText(roomName);
        // Places the cursor after the existing name so the user can append or delete from the end.
        nameInput.setSelection(nameInput.getText().length());

        // Replaces any existing filters with a length filter built with 16 and a newline filter,
        // both from Utils.
        nameInput.setFilters(new InputFilter[]{Utils.getLengthFilter(16), Utils.getNewlineFilter()});

        if (room.getState().isChannel) {
            // Shows a prefix view beside the field for channels, in place of the "#" removed from
            // roomName.
            findViewById(R.id.channel_prefix).setVisibility(View.VISIBLE);
        }
    }

    private void saveRoomName() {
        String name = nameInput.getText().toString().trim();
        // Trimming first means input made only of whitespace counts as empty.
        if (name.isEmpty()) {
            ToastsKt.toast(this, "请输入" + ChannelKt.getRoomType(room) + "名称");
            return;
        }

        // roomName has no "#" at this point, so for a channel an unchanged "news" matches here
        // before the prefix is added again.
        if (TextUtils.equals(roomName, name)) {
            ToastsKt.toast(this, R.string.same_room_name_not_allowed);
            return;
        }

        // Channel names carry the "#" prefix that is hidden while editing
        if (room.getState().isChannel) {
            name = "#" + name;
        }

        room.updateName(name, updateCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_name_modify);
        loadRoomFromIntent();
        // loadRoomFromIntent may already have called finish(), and skipping initViews avoids
        // reading a null room.
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        // Inflates the menu holding the complete action, which onOptionsItemSelected routes to
        // saveRoomName.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Any other item, such as home/up, goes only to the base class handling.
        if (item.getItemId() == R.id.complete) {
            saveRoomName();
        }
        return super.onOptionsItemSelected(item);
    }

}

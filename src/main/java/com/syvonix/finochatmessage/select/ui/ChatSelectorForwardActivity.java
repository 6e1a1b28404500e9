/*
 * Chat selector that acts on a pick according to the config's params1. With no params it returns
 * the room id as a result; otherwise it opens a send dialog for a forward, a shared file, a shared
 * URL or shared text. Each dialog gets the target room in its arguments and a listener that shows
 * a toast with the outcome. Most listener paths then close the activity through finishAfterSend,
 * but the shared-text path closes only on completion.
 */
package com.syvonix.finochatmessage.select.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.model.forward.Forward;
import com.syvonix.finochat.model.share.SharedContent;
import com.syvonix.finochat.model.share.SharedFile;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.ForwardDialog;
import com.syvonix.finochatmessage.chat.ui.ForwardDialogFragment;
import com.syvonix.finochatmessage.chat.ui.ShareFileDialogFragment;
import com.syvonix.finochatmessage.chat.ui.ShareUrlForwardDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

@Route(path = "/finoroom/chatSelectorForwardActivity")
public final class ChatSelectorForwardActivity

  extends BaseChatSelectorActivity
{

  public ChatSelectorForwardActivity() { }

  /**
   * The room id is not used; every caller ends simply with finish().
   */
  private final void finishSelection(String roomId) {
    this.finish();
  }

  /**
   * Unlike the other senders, the forward dialog also gets the user id and the source room id from
   * the config.
   */
  private final void sendForward(final String roomId, Forward forward) {
    final ForwardDialog dialog = new ForwardDialog();
    Bundle bundle = new Bundle();
    bundle.putString("ARG_KEY_USER_ID", getConfig().getUserId());
    bundle.putString("ARG_KEY_FROM_ROOM_ID", getConfig().getRoomId());
    bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
    bundle.putParcelable("ARG_KEY_FORWARD_CONTENT", forward);
    dialog.setArguments(bundle);
    dialog.setListener(new ForwardDialog.ForwardListener() {
      @Override
      public void onFinished() {
        // On success the listener confirms with has_sent, then closes.
        Toast toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.has_sent, Toast.LENGTH_SHORT);
        toast.show();

        ChatSelectorForwardActivity.finishAfterSend(ChatSelectorForwardActivity.this, roomId);
      }

      @Override
      public void onForwarded(@Nullable Event event, @Nullable String error) {
        Toast toast;
        // The condition is true when error is null or empty, and then the generic send_failure
        // text is shown; otherwise the error itself is shown. For example, null gives
        // send_failure, while "timeout" is shown as is.
        if (error != null && error.length() != 0 ? false : true) {
          toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.send_failure, Toast.LENGTH_SHORT);
        } else {
          toast = Toast.makeText(ChatSelectorForwardActivity.this, error, Toast.LENGTH_SHORT);
        }

        toast.show();
        // The activity closes after a failure as well as after success.
        ChatSelectorForwardActivity.finishAfterSend(ChatSelectorForwardActivity.this, roomId);
      }
    });
    // The dialog is shown under its own tag in the support fragment manager, and the listener set
    // above receives its outcome.
    dialog.show(this.getSupportFragmentManager(), "ForwardDialogFragment");
  }

  private final void sendSharedFile(final String roomId, SharedFile shareFile) {
    final ShareFileDialogFragment dialog = new ShareFileDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
    bundle.putParcelable("ARG_KEY_SHARE", shareFile);
    dialog.setArguments(bundle);
    dialog.setListener(new ShareFileDialogFragment.ShareFileListener() {
      @Override
      public void onShareComplete() {

        // A finished file share ends the same way as a forward: a sent toast, then the activity
        // closes.
        Toast toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.has_sent, Toast.LENGTH_SHORT);
        toast.show();

        ChatSelectorForwardActivity.finishAfterSend(ChatSelectorForwardActivity.this, roomId);
      }

      @Override
      public void onShare(@Nullable Event event, @Nullable String error) {
        Toast toast;
        if (error != null && error.length() != 0 ? false : true) {
          toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.send_failure, Toast.LENGTH_SHORT);
        } else {
          toast = Toast.makeText(ChatSelectorForwardActivity.this, error, Toast.LENGTH_SHORT);
        }

        toast.show();
        ChatSelectorForwardActivity.finishAfterSend(ChatSelectorForwardActivity.this, roomId);
      }
    });
    dialog.show(this.getSupportFragmentManager(), "ShareFileDialogFragment");
  }

  private final void sendSharedText(String roomId, String text) {
    // Empty or null text opens no dialog and leaves the activity open on the selector.
    if (TextUtils.isEmpty(text)) {
      return;
    } else {
      final ForwardDialogFragment dialog = new ForwardDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
      bundle.putString("ARG_KEY_SHARE", text);
      dialog.setArguments(bundle);
      dialog.setListener(new ForwardDialogFragment.ForwardListener() {
        @Override
        public void onForwardComplete() {

          Toast toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.has_sent, Toast.LENGTH_SHORT);
          toast.show();
          // Closes directly instead of through finishAfterSend; the effect is the same finish().
          ChatSelectorForwardActivity.this.finish();
        }

        @Override
        public void onForward(@Nullable Event event, @Nullable String error) {
          Toast toast;
          if (error != null && error.length() != 0 ? false : true) {
            toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.send_failure, Toast.LENGTH_SHORT);
          } else {
            toast = Toast.makeText(ChatSelectorForwardActivity.this, error, Toast.LENGTH_SHORT);
          }

          // A failure here only shows a toast, and the activity stays open.
          toast.show();
        }
      });
      dialog.show(this.getSupportFragmentManager(), "ShareContentDialogFragment");
    }
  }

  private final void sendSharedUrl(final String roomId, SharedUrl shareUrl) {
    final ShareUrlForwardDialog dialog = new ShareUrlForwardDialog();
    // Only the target room and the URL are passed to this dialog.
    Bundle bundle = new Bundle();
    bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
    bundle.putParcelable("ARG_KEY_SHARE", shareUrl);
    dialog.setArguments(bundle);
    dialog.setListener(new ShareUrlForwardDialog.ShareForwardListener() {
      @Override
      public void onCancelled() {
        // Cancelling the URL dialog shows the same has_sent toast and closes the activity.
        final Toast toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.has_sent, Toast.LENGTH_SHORT);
        toast.show();

        ChatSelectorForwardActivity.finishAfterSend(ChatSelectorForwardActivity.this, roomId);
      }

      @Override
      public void onForward(@Nullable Event event, @Nullable String error) {
        final Toast toast;
        if (error != null && error.length() != 0 ? false : true) {
          toast = Toast.makeText(ChatSelectorForwardActivity.this, R.string.send_failure, Toast.LENGTH_SHORT);
        } else {
          toast = Toast.makeText(ChatSelectorForwardActivity.this, error, Toast.LENGTH_SHORT);
        }

        toast.show();
        ChatSelectorForwardActivity.finishAfterSend(ChatSelectorForwardActivity.this, roomId);
      }
    });
    dialog.show(this.getSupportFragmentManager(), "ShareUrlDialogFragment");
  }

  /**
   * Uses its own viewCache4 instead of the base class's private map. Because this overrides the
   * base method, the toolbar lookup in the base onCreate also goes through this cache.
   */
  @Override
  public void _$_clearFindViewByIdCache() {
    if (this.viewCache4 != null) {
      this.viewCache4.clear();
    }

  }

  @Override
  public View _$_findCachedViewById(int id) {
    if (this.viewCache4 == null) {
      this.viewCache4 = new HashMap();
    }

    View view = (View)this.viewCache4.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache4.put(id, view);
    }

    return view;
  }

  @Override
  public void onRoomPicked(@NotNull String roomId) {
    // The types are checked in this order and the first match wins; a params1 of any other type
    // does nothing, and the activity stays open.
    Parcelable params1 = this.getConfig().getParams1();
    if (params1 == null) {
      // Example: picking room R with no params returns RESULT_OK with EXTRA_RESULT_LIST holding
      // the single entry R.
      ArrayList<String> roomList = new ArrayList<>(1);
      roomList.add(roomId);
      Intent intent = (new Intent()).putStringArrayListExtra("EXTRA_RESULT_LIST", roomList);
      this.setResult(RESULT_OK, intent);
      this.finish();
    } else if (params1 instanceof Forward) {
      this.sendForward(roomId, (Forward)params1);
    } else if (params1 instanceof SharedFile) {
      this.sendSharedFile(roomId, (SharedFile)params1);
    }  else if (params1 instanceof SharedUrl) {
      this.sendSharedUrl(roomId, (SharedUrl)params1);
    } else if (params1 instanceof SharedContent) {
      this.sendSharedText(roomId, ((SharedContent)params1).getContent());
    }
  }

  /**
   * Created on first use by _$_findCachedViewById; it maps view ids to the views already looked
   * up.
   */
  private HashMap viewCache4;

  /**
   * The listeners close the activity through this method, which forwards to finishSelection.
   */
  public static final void finishAfterSend(ChatSelectorForwardActivity activity, String roomId) {

    activity.finishSelection(roomId);
  }
}

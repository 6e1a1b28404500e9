/*
 * Routed activity that reads a ChatSelectorConfig from its launch intent and checks that the
 * config has a user id with a live session. It then titles the toolbar and shows a
 * ChatSelectorFragment in the container. The fragment reports the chosen room through
 * onRoomPicked, which does nothing here, so subclasses decide the outcome. If any check fails, the
 * activity closes before a selector is shown.
 */
package com.syvonix.finochatmessage.select.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelectorConfig;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

@Route(path = "/finoroom/chatSelectorActivity")
public class BaseChatSelectorActivity extends BaseActivity
  implements ChatSelectorFragment.RoomPickCallback {
  private     HashMap viewCache;
    /**
     * Filled on the first getConfig() call, after the activity has its intent; the intent is not
     * yet attached when the constructor runs.
     */
    private final   Lazy<ChatSelectorConfig<Parcelable>> configLazy;
  public final ChatSelectorConfig<Parcelable> getConfig() {
    return this.configLazy.getValue();
  }


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.fc_activity_chat_selector);
    if (this.getIntent() == null) {
      this.finish();
    } else if (TextUtils.isEmpty(this.getConfig().getUserId())) {
      this.finish();
    } else if (ServiceFactory.getInstance().getSessionManager().getSession(this.getConfig().getUserId()) == null) {
      this.finish();
    } else {
      Toolbar toolbar = (Toolbar)this._$_findCachedViewById(R.id.toolbar);
      String title;
      CharSequence configTitle;
      // A null or empty configured title falls back to the choose_a_chat string.
      if ((configTitle = this.getConfig().getTitle()) == null || configTitle.length() == 0) {

        title = this.getString(R.string.choose_a_chat);
      } else {
        title = this.getConfig().getTitle();
      }

      this.initToolBar(toolbar, title);
      final ChatSelectorConfig<Parcelable> config = this.getConfig();
      this.showSelector(config);
    }
  }

  @Override
  public void _$_clearFindViewByIdCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public View _$_findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // A null lookup is stored too, but it still misses on the next call, so an absent view is
    // searched for again each time.
    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public     BaseChatSelectorActivity() {
    this.configLazy = LazyKt.lazy(new Function0<ChatSelectorConfig<Parcelable>>() {
      @Override
      public final ChatSelectorConfig<Parcelable> invoke() {
        return  getIntent().getParcelableExtra("EXTRA_CONFIG") ;
      }
    });
  }

  static {
    new BaseChatSelectorActivity.Companion();
  }

  /**
   * Registers this activity as the callback, so picks arrive in onRoomPicked.
   */
  private final void showSelector(ChatSelectorConfig<Parcelable> config) {
          ChatSelectorFragment.factory.newInstance(config).setCallback(this)
       .showIn(this, R.id.container);
  }

  @Override
  public void onRoomPicked(@NotNull String roomId) {
    // Subclasses decide what happens with the picked room.
  }

  public static final class Companion {
   private     Companion() {
    }

  }
}

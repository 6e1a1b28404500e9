/*
 * Shows a dialog that asks the user to confirm forwarding a payload to a set of chat rooms. The
 * static show packs a forward mode and the payload into the fragment arguments. onViewCreated
 * gathers room summaries from the payload's room ids, contact ids or both, and stores them in the
 * shared summaries list that every later step reads. It then renders a preview of the payload,
 * fills a horizontal room strip and a flow layout of room chips, and wires the buttons. Taps
 * switch between the message, full-text and rooms panels. Confirm hands the payload, the rooms and
 * the typed note to ForwardService, then finishes the host activity with RESULT_OK.
 */
package com.syvonix.finochat.netdisk.forward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader;
import com.syvonix.finochat.repository.matrix.MessageExtKt;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ViewKt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.functions.Consumer;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KProperty;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.collections.CollectionsKt;

/**
 * A dialog fragment whose view-building steps all depend on summaries, so summaries must be
 * assigned before any setup method or click handler reads it.
 */
public final class ForwardConfirmFragment extends BaseDialogFragment {
   /**
    * Created in setupPreviewList; reads before that throw an uninitialized-property error that
    * names mAdapter.
    */
   private RoomAdapter adapter;
   /**
    * Reads the "PAYLOAD" argument on the first getPayload call and caches the result, so the
    * arguments must be set before that first call; it is null when there are no arguments.
    */
   private final Lazy payload$delegate;
   /**
    * Assigned once in onViewCreated, and every read before that throws. The same list instance is
    * handed to RoomAdapter, the TagAdapter and ForwardService.
    */
   private ArrayList<RoomSummary> summaries;
   /**
    * Taken from the session manager when the fragment is constructed, and used for avatar loading,
    * display names and the store.
    */
   private final MXSession session;
   /**
    * Resolves to the session data handler's store on first use, which is later than construction.
    */
   private final Lazy store$delegate;
   /**
    * Maps view ids to views found in the current view; onDestroyView clears it so views from a
    * destroyed hierarchy are not handed out.
    */
   private HashMap viewCache;
   /**
    * Index 0 describes payload and index 1 describes the store; the getters read these entries,
    * but the values come from the Lazy delegates.
    */
   static final KProperty[] $$delegatedProperties;
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   /**
    * "Contacts" adds rooms reached through contacts only, "Room" adds listed room ids only, and
    * "MIXED" adds both. Any other destination, or a null payload or destination, yields an empty
    * list. Both sources fill one HashSet, so a room reached both ways is kept once under
    * RoomSummary's own equality. The result's order follows the set's iteration order, not the
    * payload order.
    */
   private final ArrayList<RoomSummary> collectSummaries() {
      BaseForwardModel payload = this.getPayload();
      if (payload != null) {
         String destination = payload.getDestination();
         if (destination != null) {
            HashSet set = new HashSet<>();
            // Each hash test is followed by an exact equals check. A different string that happens
            // to share one of these hashes falls through to the empty set.
            int hashCode = destination.hashCode();
            if (hashCode != -502807437) {
               if (hashCode != 2553083) {
                  if (hashCode == 73372635 && destination.equals("MIXED")) {
                     this.addRoomsFromContacts(set);
                     this.addRoomsFromRoomIds(set);
                  }
               } else if (destination.equals("Room")) {
                  this.addRoomsFromRoomIds(set);
               }
            } else if (destination.equals("Contacts")) {
               this.addRoomsFromContacts(set);
            }

            return new ArrayList<>(set);
         }
      }

      return new ArrayList<>();
   }

   /**
    * Maps each room id to its summary in the store and drops ids that have no summary, adding the
    * rest to the caller's set. A null payload or a null id list adds nothing.
    */
   private final void addRoomsFromRoomIds(HashSet<RoomSummary> set) {
      BaseForwardModel payload = this.getPayload();
      if (payload != null) {
         Intrinsics.checkExpressionValueIsNotNull(payload, "payload ?: return");
         ArrayList<String> roomsList = payload.getRoomsList();
         if (roomsList != null) {
            Sequence roomIds = CollectionsKt.asSequence((Iterable) roomsList);
            if (roomIds != null) {
               Sequence roomSummaries = SequencesKt.mapNotNull(roomIds, new Function1<String, RoomSummary>() {
                  @Override
                  public final RoomSummary invoke(@NotNull String it) {
                     Intrinsics.checkParameterIsNotNull(it, "it");
                     return ForwardConfirmFragment.this.getStore().getSummary(it);
                  }
               });
               if (roomSummaries != null) {
                  // The sequence is lazy, so the store lookups actually run here, while the set is
                  // being filled.
                  SequencesKt.toCollection(roomSummaries, set);
                  HashSet<RoomSummary> collected = (HashSet) set;
               }
            }
         }
      }
   }

   /**
    * Uses two lookups: each contact id goes to a Friend through a database query in FriendLookup,
    * and each friend's roomId then goes to a summary in the store. Unknown contacts and rooms
    * without a summary are both dropped.
    */
   private final void addRoomsFromContacts(HashSet<RoomSummary> set) {
      BaseForwardModel payload = this.getPayload();
      if (payload != null) {
         Intrinsics.checkExpressionValueIsNotNull(payload, "payload ?: return");
         ArrayList<String> contactsList = payload.getContactsList();
         if (contactsList != null) {
            Sequence contactIds = CollectionsKt.asSequence((Iterable) contactsList);
            if (contactIds != null) {
               Sequence friends = SequencesKt.mapNotNull(contactIds, FriendLookup.INSTANCE);
               if (friends != null) {
                  Sequence roomSummaries = SequencesKt.mapNotNull(friends, new Function1<Friend, RoomSummary>() {
                     @Override
                     public final RoomSummary invoke(@NotNull Friend it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        return ForwardConfirmFragment.this.getStore().getSummary(it.roomId);
                     }
                  });
                  if (roomSummaries != null) {
                     SequencesKt.toCollection(roomSummaries, set);
                     HashSet<RoomSummary> collected = (HashSet) set;
                  }
               }
            }
         }
      }
   }

   /**
    * Later calls return the value cached by the first call, even if the arguments change
    * afterwards.
    */
   private final BaseForwardModel getPayload() {
      Lazy delegate = this.payload$delegate;
      KProperty property = $$delegatedProperties[0];
      return (BaseForwardModel)delegate.getValue();
   }

   private final IMXStore getStore() {
      Lazy delegate = this.store$delegate;
      KProperty property = $$delegatedProperties[1];
      return (IMXStore)delegate.getValue();
   }

   private final void previewContent(JsonElement element) {
      this.renderMessagePreview(element);
   }

   /**
    * Parses the JSON into a Message and picks a localized label from its msgtype. It then formats
    * the label and the body through the multi-type preview string into the preview text. For
    * example, msgtype "m.file" with body "a.pdf" passes (file label, "a.pdf") as the format
    * arguments. Text messages also get taps that switch between the message and full-text panels.
    */
   private final void renderMessagePreview(JsonElement element) {
      Message message = GsonKt.getGson().fromJson(element, Message.class);
      String msgtype = message.msgtype;
      String typeName;
      // Breaking out of unknownType skips straight to the fallback assignment, and breaking out of
      // typeLookup skips past it; a null msgtype also reaches the fallback.
      typeLookup: {
         unknownType: {
            if (msgtype != null) {
               String expression;
               switch (msgtype) {
                  case "m.file":
                     typeName = this.getString(R.string.file);
                     expression = "getString(R.string.file)";
                     break;
                  case "m.text":
                     typeName = this.getString(R.string.fc_text);
                     expression = "getString(R.string.fc_text)";
                     break;
                  case "m.audio":
                     typeName = this.getString(R.string.audio);
                     expression = "getString(R.string.audio)";
                     break;
                  case "m.video":
                     typeName = this.getString(R.string.message_type_video);
                     expression = "getString(R.string.message_type_video)";
                     break;
                  case "m.url":
                     typeName = this.getString(R.string.link);
                     expression = "getString(R.string.link)";
                     break;
                  case "m.location":
                     typeName = this.getString(R.string.finosdkcommon_location);
                     expression = "getString(R.string.finosdkcommon_location)";
                     break;
                  default:
                     break unknownType;
               }
               Intrinsics.checkExpressionValueIsNotNull(typeName, expression);
               break typeLookup;
            }
         }
         // fallback label for missing or unrecognized message types
         typeName = "消息";
      }

      String body = message.body;
      // Using an empty string for a missing body keeps the formatted preview from showing the word
      // null.
      String bodyText = body == null ? "" : body;
      // With attachToRoot true, inflate returns the container itself, so the text lookup and the
      // click listener below act on viewContainer rather than on the inflated child.
      View previewView = this.getLayoutInflater().inflate(R.layout.finocontacts_view_forward_text, (FrameLayout)this._$_findCachedViewById(R.id.viewContainer), true);
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      String format = this.getString(R.string.finocontacts_forward_message_preview_multi_type);
      Intrinsics.checkExpressionValueIsNotNull(format, "getString(R.string.finoc…ssage_preview_multi_type)");
      Object[] args = new Object[]{typeName, bodyText};
      String previewText = String.format(format, Arrays.copyOf(args, args.length));
      Intrinsics.checkExpressionValueIsNotNull(previewText, "java.lang.String.format(format, *args)");
      ((TextView)previewView.findViewById(R.id.text)).setText(previewText);
      Intrinsics.checkExpressionValueIsNotNull(message, "message");
      // Only text messages get the arrow and the panel toggles; for other types the arrow and
      // click behaviour stay as the layout sets them.
      if (MessageExtKt.isTextMessage(message)) {
         TextView textPreview = (TextView)this._$_findCachedViewById(R.id.textPreview);
         Intrinsics.checkExpressionValueIsNotNull(textPreview, "textPreview");
         textPreview.setText(previewText);
         ((ImageView)previewView.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
         ((ImageView)this._$_findCachedViewById(R.id.textIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               View messagePanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.messagePanel);
               Intrinsics.checkExpressionValueIsNotNull(messagePanel, "messagePanel");
               messagePanel.setVisibility(View.VISIBLE);
               View textPanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.textPanel);
               Intrinsics.checkExpressionValueIsNotNull(textPanel, "textPanel");
               textPanel.setVisibility(View.GONE);
            }
         });
         // Tapping the preview hides the message panel and shows the full text that was set into
         // textPreview above.
         previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               View messagePanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.messagePanel);
               Intrinsics.checkExpressionValueIsNotNull(messagePanel, "messagePanel");
               messagePanel.setVisibility(View.GONE);
               View textPanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.textPanel);
               Intrinsics.checkExpressionValueIsNotNull(textPanel, "textPanel");
               textPanel.setVisibility(View.VISIBLE);
            }
         });
      }
   }

   /**
    * Builds the horizontal room strip and fills it with summaries, then sets the title count and
    * shows the arrow only when there are two or more rooms. It must run after summaries has been
    * assigned, because every read of that field throws otherwise.
    */
   private final void setupPreviewList() {
      boolean showArrow = true;
      Context context = this.getContext();
      if (context == null) {
         Intrinsics.throwNpe();
         throw null;
      }
      Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
      this.adapter = new RoomAdapter(context);
      RecyclerView previewList = (RecyclerView)this._$_findCachedViewById(R.id.previewList);
      Intrinsics.checkExpressionValueIsNotNull(previewList, "previewList");
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      previewList.setLayoutManager(layoutManager);
      previewList = (RecyclerView)this._$_findCachedViewById(R.id.previewList);
      Intrinsics.checkExpressionValueIsNotNull(previewList, "previewList");
      RoomAdapter roomAdapter = this.adapter;
      if (roomAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
         throw null;
      }

      previewList.setAdapter(roomAdapter);
      ((RecyclerView)this._$_findCachedViewById(R.id.previewList)).setOnTouchListener(new View.OnTouchListener() {
         @Override
         public final boolean onTouch(View v, MotionEvent event) {
            Intrinsics.checkExpressionValueIsNotNull(event, "event");
            // The up event is consumed so a tap opens the rooms panel.
            // With no rooms selected the tap is swallowed and nothing changes.
            if (event.getAction() == MotionEvent.ACTION_UP) {
               // Reads the list at tap time, so an empty selection leaves the panels unchanged.
               if (!ForwardConfirmFragment.access$getSummaries$p(ForwardConfirmFragment.this).isEmpty()) {
                  View messagePanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.messagePanel);
                  Intrinsics.checkExpressionValueIsNotNull(messagePanel, "messagePanel");
                  messagePanel.setVisibility(View.GONE);
                  View roomsPanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.roomsPanel);
                  Intrinsics.checkExpressionValueIsNotNull(roomsPanel, "roomsPanel");
                  roomsPanel.setVisibility(View.VISIBLE);
               }

               return true;
            } else {
               return false;
            }
         }
      });
      RoomAdapter roomsAdapter = this.adapter;
      if (roomsAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
         throw null;
      }

      ArrayList<RoomSummary> roomList = this.summaries;
      if (roomList == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSummariesList");
         throw null;
      }

      roomsAdapter.setRooms(roomList);
      ArrayList<RoomSummary> titleList = this.summaries;
      if (titleList == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSummariesList");
         throw null;
      }

      // The count only affects the title when the forward mode is not 0; see updateTitle.
      this.updateTitle(Integer.valueOf(titleList.size()));
      View arrow = (ImageView)this._$_findCachedViewById(R.id.arrow);
      Intrinsics.checkExpressionValueIsNotNull(arrow, "arrow");
      ArrayList<RoomSummary> arrowList = this.summaries;
      if (arrowList == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSummariesList");
         throw null;
      }

      // For example, one room hides the arrow and three rooms show it.
      if (arrowList.size() < 2) {
         showArrow = false;
      }

      int visibility;
      if (showArrow) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      arrow.setVisibility(visibility);
   }

   /**
    * Reads the payload straight from the arguments rather than through the lazy getter. A
    * ForwardContent payload is previewed by message type. A ForwardText payload shows its text as
    * is. Anything else, including a null payload, shows a short toast and leaves the preview
    * empty.
    */
   private final void renderPayload() {
      Bundle arguments = this.getArguments();
      BaseForwardModel payload;
      if (arguments != null) {
         payload = (BaseForwardModel)arguments.getParcelable("PAYLOAD");
      } else {
         payload = null;
      }

      if (payload instanceof ForwardContent) {
         JsonObject content = GsonKt.getGson().fromJson(((ForwardContent)payload).getContent(), JsonObject.class);
         // Unwraps an outer event so that an event and a bare content object preview the same;
         // this requires the "content" member to be a JSON object.
         if (content.has("content")) {
            content = content.getAsJsonObject("content");
         }

         Intrinsics.checkExpressionValueIsNotNull(content, "content");
         this.previewContent(content);
      } else if (payload instanceof ForwardText) {
         View textView = this.getLayoutInflater().inflate(R.layout.finocontacts_view_forward_text, (FrameLayout)this._$_findCachedViewById(R.id.viewContainer), true).findViewById(R.id.text);
         Intrinsics.checkExpressionValueIsNotNull(textView, "v.findViewById<TextView>(R.id.text)");
         ((TextView)textView).setText(((ForwardText)payload).getText());
      } else {
         FragmentActivity activity = this.requireActivity();
         Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
         Toast toast = Toast.makeText(activity, "未知类型", Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
      }

   }

   /**
    * Fills the flow layout with one chip per selected room, each showing an avatar and a display
    * name, and wires the back icon. The back icon undoes the strip tap in setupPreviewList by
    * returning from the rooms panel to the message panel.
    */
   private final void setupRoomList() {
      final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
      // Converts 5 dp into pixels for the current screen density, giving each chip equal right and
      // bottom spacing.
      int rightMargin = DimensionsKt.dip(activity, 5);
      FragmentActivity marginActivity = this.requireActivity();
      Intrinsics.checkExpressionValueIsNotNull(marginActivity, "requireActivity()");
      layoutParams.setMargins(0, 0, rightMargin, DimensionsKt.dip(marginActivity, 5));
      TagFlowLayout flowLayout = (TagFlowLayout)this._$_findCachedViewById(R.id.flowLayout);
      Intrinsics.checkExpressionValueIsNotNull(flowLayout, "flowLayout");
      ArrayList roomList = this.summaries;
      if (roomList == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSummariesList");
         throw null;
      }

      flowLayout.setAdapter(new TagAdapter<RoomSummary>(roomList) {
         @Override
         @NotNull
         public View getView(@Nullable FlowLayout parent, int position, @NotNull RoomSummary summary) {
            Intrinsics.checkParameterIsNotNull(summary, "summary");
            // The store must hold a room for every summary, because a null room fails the not-null
            // check before the avatar loads.
            Room room = ForwardConfirmFragment.this.getStore().getRoom(summary.getRoomId());
            View itemView = ForwardConfirmFragment.this.getLayoutInflater().inflate(R.layout.finocontacts_item_forward_room_info_preview, parent, false);
            ImageView avatarView = (ImageView)itemView.findViewById(R.id.avatar);
            IRoomAvatarLoader loader = ImageLoaders.roomAvatarLoader();
            Context context = ForwardConfirmFragment.this.getContext();
            if (context == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            Intrinsics.checkExpressionValueIsNotNull(context, "this@ForwardConfirmFragment.context!!");
            MXSession mxSession = ForwardConfirmFragment.this.session;
            Intrinsics.checkExpressionValueIsNotNull(room, "room");
            Intrinsics.checkExpressionValueIsNotNull(avatarView, "avatarView");
            loader.load(context, mxSession, room, null, avatarView, true);
            String roomDisplayName = RoomUtils.getRoomDisplayName(ForwardConfirmFragment.this.getContext(), ForwardConfirmFragment.this.session, room);
            View nameView = itemView.findViewById(R.id.name);
            Intrinsics.checkExpressionValueIsNotNull(nameView, "findViewById<TextView>(R.id.name)");
            ((TextView)nameView).setText(roomDisplayName);
            itemView.setLayoutParams(layoutParams);
            Intrinsics.checkExpressionValueIsNotNull(itemView, "layoutInflater.inflate(R…ms = lp\n                }");
            return itemView;
         }
      });
      ((ImageView)this._$_findCachedViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            View messagePanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.messagePanel);
            Intrinsics.checkExpressionValueIsNotNull(messagePanel, "messagePanel");
            messagePanel.setVisibility(View.VISIBLE);
            View roomsPanel = (LinearLayout)ForwardConfirmFragment.this._$_findCachedViewById(R.id.roomsPanel);
            Intrinsics.checkExpressionValueIsNotNull(roomsPanel, "roomsPanel");
            roomsPanel.setVisibility(View.GONE);
         }
      });
   }

   /**
    * Mode 0, or missing arguments (where getInt gives 0), shows the single-target title with no
    * count. Any other mode wraps the count in parentheses and formats it into the multiple-target
    * string; for example, 3 rooms passes "(3)" as the argument.
    */
   private final void updateTitle(Integer count) {
      Bundle arguments = this.getArguments();
      int forwardMode;
      if (arguments != null) {
         forwardMode = arguments.getInt("FORWARD_MODE");
      } else {
         forwardMode = 0;
      }

      TextView title = (TextView)this._$_findCachedViewById(R.id.title);
      Intrinsics.checkExpressionValueIsNotNull(title, "title");
      String titleText;
      if (forwardMode == 0) {
         titleText = this.getString(R.string.finocontacts_send_to_single);
      } else {
         StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
         String format = this.getString(R.string.finocontacts_send_to_multiple);
         Intrinsics.checkExpressionValueIsNotNull(format, "getString(R.string.finocontacts_send_to_multiple)");
         Object[] args = new Object[]{"(" + count + ")"};
         titleText = String.format(format, Arrays.copyOf(args, args.length));
         Intrinsics.checkExpressionValueIsNotNull(titleText, "java.lang.String.format(format, *args)");
      }

      title.setText(titleText);
   }

   /**
    * Lets the anonymous listeners read summaries, with the same uninitialized check as direct
    * reads.
    */
   public static final ArrayList access$getSummaries$p(ForwardConfirmFragment fragment) {
      ArrayList<RoomSummary> summaries = fragment.summaries;
      if (summaries == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSummariesList");
         throw null;
      }

      return summaries;
   }

   public void _$_clearFindViewByIdCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Returns null without caching when the fragment has no view yet. An id that is not found is
    * cached as null and searched again on the next call.
    */
   public View _$_findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      super.onCreateView(inflater, container, savedInstanceState);
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         dialog.requestWindowFeature(1);
      }

      dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // A transparent window background lets only the dialog layout's own background show.
            window.setBackgroundDrawableResource(android.R.color.transparent);
         }
      }

      // The view is inflated without being attached, because the fragment machinery attaches it.
      return inflater.inflate(R.layout.finocontacts_dialog_forward, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void onStart() {
      // Runs on every start, so the size is applied again after the dialog returns from the
      // background.
      super.onStart();
      DisplayMetrics metrics = new DisplayMetrics();
      Activity activity = this.getActivity();
      if (activity != null) {
         WindowManager windowManager = activity.getWindowManager();
         if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
               defaultDisplay.getMetrics(metrics);
            }
         }
      }

      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // The width is 90% of the screen width and the height wraps the content; for example,
            // a 1080-pixel screen gives 972 pixels.
            window.setLayout((int)(metrics.widthPixels * 0.9), -2);
         }
      }

   }

   @Override
   @SuppressLint({"CheckResult"})
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Collecting the summaries must come first, because the three setup calls and both click
      // handlers read them.
      this.summaries = this.collectSummaries();
      this.renderPayload();
      this.setupPreviewList();
      this.setupRoomList();
      ((Button)this._$_findCachedViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            ForwardConfirmFragment.this.dismiss();
         }
      });
      // throttleFirst lets the first tap through and ignores further taps for two seconds, so one
      // confirmation cannot start several forwards. For example, taps at 0 s, 1 s and 2.5 s let
      // through the first and third.
      RxView.clicks((Button)this._$_findCachedViewById(R.id.btnConfirm)).throttleFirst(2L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
         @Override
         public final void accept(Object click) {
            // With no rooms selected, a toast is shown and the dialog stays open.
            if (ForwardConfirmFragment.access$getSummaries$p(ForwardConfirmFragment.this).isEmpty()) {
               FragmentActivity activity = ForwardConfirmFragment.this.requireActivity();
               Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
               Toast toast = Toast.makeText(activity, "请选择会话房间", Toast.LENGTH_SHORT);
               toast.show();
               Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            } else {
               Object forwardCompanion = ForwardService.DefaultMarker;
               FragmentActivity activity = ForwardConfirmFragment.this.getActivity();
               BaseForwardModel forwardPayload = ForwardConfirmFragment.this.getPayload();
               ArrayList selectedRooms = ForwardConfirmFragment.access$getSummaries$p(ForwardConfirmFragment.this);
               EditText leavedMessage = (EditText)ForwardConfirmFragment.this._$_findCachedViewById(R.id.leavedMessage);
               Intrinsics.checkExpressionValueIsNotNull(leavedMessage, "leavedMessage");
               // The note may be empty; it is passed as is, together with the payload and the
               // rooms.
               String leavedText = leavedMessage.getText().toString();
               new ForwardService(activity, forwardPayload, selectedRooms, leavedText).forward();
               ViewKt.hideSoftInput((EditText)ForwardConfirmFragment.this._$_findCachedViewById(R.id.leavedMessage), ForwardConfirmFragment.this.getActivity());
               // The result is set before finish so that the caller receives RESULT_OK; finishing
               // the host activity also closes this dialog.
               Activity resultActivity = ForwardConfirmFragment.this.getActivity();
               if (resultActivity != null) {
                  resultActivity.setResult(Activity.RESULT_OK);
               }

               Activity finishingActivity = ForwardConfirmFragment.this.getActivity();
               if (finishingActivity != null) {
                  finishingActivity.finish();
               }
            }

         }
      });
   }

   static {
      // Builds the property descriptors that the payload and store getters index into; the names
      // are given exactly as they appear here.
      KProperty[] properties = new KProperty[2];
      PropertyReference1Impl payloadProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ForwardConfirmFragment.class), "payload", "getPayload()Lcom/syvonix/finochat/model/forward/BaseForwardModel;");
      Reflection.property1(payloadProperty);
      properties[0] = payloadProperty;
      PropertyReference1Impl storeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ForwardConfirmFragment.class), "mStore", "getMStore()Lorg/gallarel/androidsdk/data/store/IMXStore;");
      Reflection.property1(storeProperty);
      properties[1] = storeProperty;
      $$delegatedProperties = properties;
   }

   /**
    * Construction throws when there is no current session, and that includes recreation by the
    * framework.
    */
   public ForwardConfirmFragment() {
      this.payload$delegate = LazyKt.lazy(new Function0<BaseForwardModel>() {
         @Override
         @Nullable
         public final BaseForwardModel invoke() {
            // This lambda runs only on the first getPayload call, when the arguments it reads must
            // already be set.
            Bundle arguments = ForwardConfirmFragment.this.getArguments();
            return arguments != null ? (BaseForwardModel)arguments.getParcelable("PAYLOAD") : null;
         }
      });
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
      MXSession currentSession = sessionManager.getCurrentSession();
      if (currentSession == null) {
         Intrinsics.throwNpe();
         throw null;
      }
      this.session = currentSession;
      this.store$delegate = LazyKt.lazy(new Function0<IMXStore>() {
         @Override
         public final IMXStore invoke() {
            MXDataHandler dataHandler = ForwardConfirmFragment.this.session.getDataHandler();
            Intrinsics.checkExpressionValueIsNotNull(dataHandler, "mSession.dataHandler");
            return dataHandler.getStore();
         }
      });
   }

   /** The companion's show, as Kotlin callers reach it on the class. */
   public static void show(int forwardMode, @NotNull FragmentManager manager, @NotNull BaseForwardModel payload) {
      Companion.show(forwardMode, manager, payload);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Stores the mode under "FORWARD_MODE" and the payload under "PAYLOAD", the keys that
       * updateTitle, renderPayload and the lazy payload read back. It then shows the fragment
       * under a fixed tag.
       */
      public final void show(int forwardMode, @NotNull FragmentManager manager, @NotNull BaseForwardModel payload) {
         Intrinsics.checkParameterIsNotNull(manager, "manager");
         Intrinsics.checkParameterIsNotNull(payload, "payload");
         Bundle bundle = new Bundle();
         bundle.putInt("FORWARD_MODE", forwardMode);
         bundle.putParcelable("PAYLOAD", payload);
         ForwardConfirmFragment fragment = new ForwardConfirmFragment();
         fragment.setArguments(bundle);
         fragment.show(manager, "ForwardConfirmFragment");
      }
   }
}

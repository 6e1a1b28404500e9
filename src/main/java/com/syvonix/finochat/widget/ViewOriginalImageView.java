/*
 * Shows a "view original image" control whose text follows the download state and whose cancel
 * icon appears only while downloading. The constructor inflates the layout, and then init must be
 * called to store the file size, wire both click handlers and show the default label. The caller
 * moves the control between states with updateStatus and updateProgress. Clicks are reported
 * through Callback and never change the status themselves.
 */
package com.syvonix.finochat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.components.text.FileFormatKt;
import com.syvonix.finochat.sdkcommon.R;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewOriginalImageView extends FrameLayout {
  /**
   * Status codes read by updateStatus and the click handler. Any other value passed to
   * updateStatus leaves the views unchanged.
   */
  public static final int STATUS_CANCELED = 2;
  public static final int STATUS_DEFAULT = 0;
  public static final int STATUS_DOWNLOADING = 1;
  public static final int STATUS_FAILURE = 4;
  public static final int STATUS_SUCCESS = 3;
  public static final Companion Companion = new Companion();
  /**
   * Set by init and shown, formatted, in the default and canceled labels.
   */
  private long fileSize;
  private int status;

  @SuppressLint({"CheckResult"})
  public final void init(long fileSize, @NotNull final Callback callback) {
    this.fileSize = fileSize;
    // throttleFirst passes the first click and drops any further clicks within one second.
    RxView.clicks(this).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
      @Override
      public final void accept(Object it) {
        int currentStatus = ViewOriginalImageView.this.status;
        // Starting a download is allowed only from default, canceled or failure. Clicks while
        // downloading or after success are ignored.
        if (currentStatus == 0 || currentStatus == 2 || currentStatus == 4) {
          callback.onStartToDownload();
        }

      }
    });
    // A cancel click is forwarded in any status, but the icon is visible only while downloading.
    RxView.clicks((ImageView)this.findViewById(R.id.ivCancelViewOriginalImage)).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
      @Override
      public final void accept(Object it) {
        callback.onCancelDownloading();
      }
    });
    this.updateStatus(0);
  }

  public final void updateProgress(int progress) {
    TextView textView = (TextView)this.findViewById(R.id.tvViewOriginalImage);
    // For example, 42 is passed as "42" and "%" into the progress string. The status and the
    // cancel icon are not changed.
    textView.setText(this.getContext().getString(R.string.fc_view_original_image_progress, String.valueOf(progress), "%"));
  }

  public final void updateStatus(int status) {
    // The status is stored before the value is checked, so an unknown code still changes how later
    // clicks are handled.
    this.status = status;
    TextView textView;
    String text;
    if (status != 0) {
      if (status != 1) {
        if (status != 2) {
          if (status != 3) {
            if (status != 4) {
              return;
            }

            // The failure label and the success label below both hide the cancel icon, so the
            // whole view can be clicked again only from failure.
            textView = (TextView)this.findViewById(R.id.tvViewOriginalImage);
            text = this.getContext().getString(R.string.fc_view_original_image_failure);
            textView.setText(text);
          } else {
            textView = (TextView)this.findViewById(R.id.tvViewOriginalImage);
            text = this.getContext().getString(R.string.fc_view_original_image_success);
            textView.setText(text);
          }
        } else {
          // Canceled shows the same size label as the default state.
          textView = (TextView)this.findViewById(R.id.tvViewOriginalImage);
          String formattedSize = FileFormatKt.formatFileSize(this.fileSize);
          text = this.getContext().getString(R.string.fc_view_original_image, formattedSize);
          textView.setText(text);
        }

        ImageView cancelView = (ImageView)this.findViewById(R.id.ivCancelViewOriginalImage);
        cancelView.setVisibility(View.GONE);
      } else {
        // Downloading keeps the current text, so the label from updateProgress stays, and only the
        // cancel icon is shown.
        ImageView cancelView = (ImageView)this.findViewById(R.id.ivCancelViewOriginalImage);
        cancelView.setVisibility(View.VISIBLE);
      }
    } else {
      textView = (TextView)this.findViewById(R.id.tvViewOriginalImage);
      String formattedSize = FileFormatKt.formatFileSize(this.fileSize);
      text = this.getContext().getString(R.string.fc_view_original_image, formattedSize);
      textView.setText(text);
      ImageView cancelView = (ImageView)this.findViewById(R.id.ivCancelViewOriginalImage);
      cancelView.setVisibility(View.GONE);
    }

  }

  public ViewOriginalImageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Inflating in the constructor makes the child views available to init and to the update
    // methods.
    LayoutInflater.from(context).inflate(R.layout.fc_view_view_original_image, this);
  }

  public ViewOriginalImageView(@NotNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewOriginalImageView(@NotNull Context context) {
    this(context, null, 0);
  }

  public static final class Companion {
    private Companion() {
    }
  }

  /**
   * Receives the user's start and cancel requests from the click handlers set in init.
   */
  public interface Callback {
    void onCancelDownloading();

    void onStartToDownload();
  }
}

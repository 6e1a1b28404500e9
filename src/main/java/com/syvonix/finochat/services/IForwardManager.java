package com.syvonix.finochat.services;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.model.forward.BaseForwardModel;

import org.jetbrains.annotations.NotNull;

public interface IForwardManager extends IProvider {
  /**
   * 跳转转发页面
   * @param activity 调用方activity
   * @param forward 转发消息{@link BaseForwardModel}
   */
  void sendForward(@NotNull Activity activity, @NotNull BaseForwardModel forward);
}

package com.syvonix.finochatmessage.model.convo.linear;

import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import java.util.List;

public class LinearLayoutParams {
    public Integer border;
    public List<BaseWidget> widgets;
}

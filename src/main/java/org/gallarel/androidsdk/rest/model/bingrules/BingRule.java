package org.gallarel.androidsdk.rest.model.bingrules;

import java.util.List;

/** A push rule. */
public class BingRule {
    public String ruleId;
    public List<Object> actions;
    public boolean isDefault;
    public boolean isEnabled = true;
}

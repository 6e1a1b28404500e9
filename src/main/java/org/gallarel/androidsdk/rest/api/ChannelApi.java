package org.gallarel.androidsdk.rest.api;

/**
 * The app's channel API, which the app registers with Injection for the SDK's channel rooms; the
 * SDK asks nothing of it yet.
 */
public interface ChannelApi {
}

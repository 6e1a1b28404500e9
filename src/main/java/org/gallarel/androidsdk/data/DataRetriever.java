package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.rest.client.RoomsRestClient;

/** Hands the data layer the rooms client it fetches with. */
public class DataRetriever {
    private RoomsRestClient mRestClient;

    public RoomsRestClient getRoomsRestClient() {
        return mRestClient;
    }

    public void setRoomsRestClient(RoomsRestClient client) {
        mRestClient = client;
    }
}

/*
 * Runs a search for users in another federated organization and reports the outcome through
 * LiveData for an observing screen. search reads the organization in selectedConfig, builds a GET
 * request URL, and sends it through the P2P API together with the configured domain. On success
 * the returned list goes to searchResults. On any exception searchResults is cleared and
 * errorMessage receives a text. selectedConfig must be set before search does anything.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syvonix.finochat.finocontacts.api.P2pApiProvider
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationConfig
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationSearchUser
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.P2pReq
import com.syvonix.finochat.utils.Log

import java.net.URLEncoder

import kotlinx.coroutines.launch

import retrofit2.HttpException

class FederationSearchViewModel: ViewModel() {

    val selectedConfig = MutableLiveData<FederationConfig>()
    val searchResults = MutableLiveData<List<FederationSearchUser>>()
    val errorMessage = MutableLiveData<String>()


    fun search(filter: String) {
        // With no config or no domain the call returns at once, so neither a result nor an error
        // is posted.
        val config = selectedConfig.value?: return
        val fromDomain = config.domain?: return
        viewModelScope.launch {
            try {
                // The filter is URL-encoded so characters such as spaces or & stay inside the
                // query parameter; for example "a b" becomes "a+b".
                val url = String.format("http://directory.example:3000/api/v1/chat/contact/manager/staff/p2p/serarch?filter=%s", URLEncoder.encode(filter, "UTF-8"))
                // The request is not sent to the URL directly: P2pReq bundles the method, the
                // target URL and the domain, and searchExternal sends that bundle.
                val disReq = P2pReq("get", url, fromDomain)
                val disapi = P2pApiProvider.getApi()
                val searchResult = disapi.searchExternal(disReq)
                searchResults.setValue(searchResult)
            } catch (e: Exception) {
                Log.e("FriendAddingFederation", "search", e)
                // Only HTTP failures add a status code; a 404 response gives the suffix "404",
                // while a failure with no response gives an empty suffix.
                val msg = if (e is HttpException) "${e.code()}" else ""
                // Results are cleared before the error is posted, so observers do not keep showing
                // the list from an earlier search.
                searchResults.setValue(null)
                errorMessage.setValue("网络异常$msg")
            }
        }
    }

}

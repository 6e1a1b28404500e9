/*
 * Search panel made of a tab strip of knowledge groups above a horizontal result list. Selecting a
 * tab calls FundSearchService.searchKnowledge with the tab's text, the current keyword and the
 * arguments 10 and 1. The call runs on the io scheduler and its outcome is delivered on the main
 * thread to the adapter's updateResults. The status code is 1 for results, -1 for none and -2 for
 * an error. Call setKeyword before setTabs: adding the first tab to an empty TabLayout selects it,
 * which immediately starts a search with the keyword held at that moment.
 */
package com.syvonix.finochatmessage.keyboard.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.api.FundSearchService;
import com.syvonix.finochatmessage.model.knowledge.KnowledgeWithGroupModels;
import com.syvonix.finochatmessage.model.knowledge.Result;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SearcherView {
    private TabLayout tabLayout;
    private View rootView;
    private TextView cancelButton;
    private String keyword;
    protected SearcherAdapter adapter;

    @SuppressLint("InflateParams")
    public SearcherView(final Context context, LayoutInflater inflater, SearcherAdapter.AnswerClickListener listener) {
        rootView = inflater.inflate(R.layout.view_searcher, null);
        tabLayout = rootView.findViewById(R.id.searcher_group);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // A single subscription per listener; disposing the previous one keeps a slow response
            // for an earlier tab from overwriting the results of the newly selected tab.
            private Disposable searchDisposable;
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab label is sent as the group, including the default first tab's label.
                String group = tab.getText().toString();
                if (searchDisposable != null) {
                    searchDisposable.dispose();
                }
                // keyword is read at selection time and is null if setKeyword was never called.
                // The adapter is assigned later in the constructor, but it exists before any tab
                // can be selected.
                searchDisposable = RetrofitUtil.retrofit()
                        .create(FundSearchService.class)
                        .searchKnowledge(group, keyword, 10, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result) -> {
                            handleSearchResult(result);
                        }, (err) -> {
                            handleSearchError(err);
                        });
            }

            private void handleSearchError(Throwable err) {
                // On failure the list is cleared with an empty keyword and status -2.
                adapter.updateResults(null, "", -2);
            }

            private void handleSearchResult(KnowledgeWithGroupModels result) {
                Result rs = result.getResult();
                // A total of zero becomes status -1 with a null list, so the adapter can show an
                // empty state for the keyword.
                if (rs.getTotal() == 0) {
                    adapter.updateResults(null, keyword, -1);
                } else {
                    adapter.updateResults(rs.getSource(), keyword, 1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so a new keyword only takes effect after
            // another tab is selected or setTabs is called again.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        cancelButton = rootView.findViewById(R.id.searcher_cancel);
        adapter = new SearcherAdapter(context);
        adapter.setListener(listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView list = rootView.findViewById(R.id.searcher_list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    public SearcherAdapter getAdapter() {
        return adapter;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public void setTabs(List<String> groups) {
        // Rebuilding always starts with the default tab, so group tabs occupy positions 1 onward,
        // and the default tab is the one auto-selected and searched.
        tabLayout.removeAllTabs();
        TabLayout.Tab def = tabLayout.newTab();
        def.setText("全部");
        tabLayout.addTab(def);

        for (String group : groups) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(group);
            tabLayout.addTab(tab);
        }
    }

    public View getView(){
        return rootView;
    }
}

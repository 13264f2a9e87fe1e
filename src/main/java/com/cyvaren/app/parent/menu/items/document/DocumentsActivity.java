/*
 * Shows a full-screen RecyclerView of documents that starts empty and is filled once
 * ServerApi.Common.getDocuments answers.
 */
package com.cyvaren.app.parent.menu.items.document;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyvaren.app.server.ServerApi;

import java.util.ArrayList;

/**
 * Starts the documents screen: loads the school's documents and lists them.
 */
public class DocumentsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starting with an empty list gives the view an adapter before the request returns.
        DocumentAdapter adapter = new DocumentAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        ServerApi.Common.getDocuments(this, response -> {
            // On any non-ok status, including no connection, the list simply stays empty.
            if (response.isOk()) {
                adapter.setData(response.getData());
            }
        });
    }
}

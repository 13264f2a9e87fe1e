/*
 * Returns a RecyclerView at once and fills it when ServerApi.Student.getSchoolFee answers. Each
 * fee becomes a TempFee row after one empty header row, and the whole list is handed to
 * FeesStatusAdapter in one setData call.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.util.ArrayList;

/**
 * Loads the student's fees and lists them under a header row.
 */
public class FeesStatusFragment extends Fragment {

    /**
     * One adapter row; both fields stay null for the header row.
     */
    static class TempFee {
        GetSchoolFeeResponse feeResponse;
        GetSchoolFeeResponse.StudentFee studentFee;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FeesStatusAdapter adapter = new FeesStatusAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        ServerApi.Student.getSchoolFee(getActivity(), response -> {
            // A failed request or null data leaves the list empty, with no header row at all.
            if (response.isOk() && response.getData() != null) {
                ArrayList<TempFee> fees = new ArrayList<>();
                // Row 0 is the adapter's header row.
                fees.add(new TempFee());
                // Rows follow the response order: three fees give four rows, with the header at 0
                // and the fees at 1 to 3.
                for (GetSchoolFeeResponse fee : response.getData()) {
                    TempFee tempFee = new TempFee();
                    tempFee.feeResponse = fee;
                    // The fee's studentFee is copied alongside it, so the row carries both.
                    tempFee.studentFee = fee.studentFee;
                    fees.add(tempFee);
                }
                adapter.setData(fees);
            }
        });
        return recyclerView;
    }
}

/*
 * Shows one student's report of the kind named by the launching intent's "type" extra ("ca",
 * "term", "session" or "full" for an aggregate of CAs) and lets the user download it as a PDF.
 * onCreate reads the intent extras, starts the matching ServerApi request and sets the title and
 * the file name. onCreateView binds the views and fills the header from the stored login info. A
 * successful response with at least one result row is kept in resultGlobal and handed to
 * ReportView, and showHidedownload then resets the download controls; an empty or failed response
 * closes the activity. Downloads are written under THS/Reports in external storage and opened in a
 * viewing app through a FileProvider URI.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.view.ReportView;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ViewReportFragment extends Fragment {

	private TextView titleView;

	/**
	 * Report kind from the intent; both switches in onCreate branch on it, and a value other than
	 * the four cases starts no request and leaves title null.
	 */
	private String type;

	/**
	 * Set only for the "ca" type; its id goes into the request and its name into the title.
	 */
	private GetStudentReportResponse.Session.Ca ca;

	private GetStudentReportResponse.Session.Term term;

	private String sessionId;
	/**
	 * Bound in onCreateView; the response callbacks pass the result to it through setData.
	 */
	ReportView reportView ;

	private TextView closeTextview;

	private ImageView userIcon;

	private TextView userName;

	private TextView classField;

	private TextView divisionField;

	/**
	 * Tapped to open the PDF already on disk; it becomes visible only after a download completes.
	 */
	private TextView downloadedTextView;

	private ImageView downloadReport;
	ProgressBar  progressBar;
	/**
	 * Last non-empty server result, null until a callback stores it; its pdfLink is the URL that
	 * both download listeners fetch.
	 */
	private GetStudentReportResultResponse resultGlobal;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras come from the hosting activity's intent, not from fragment arguments.
		type = getActivity().getIntent().getStringExtra("type");
		switch (type) {
			case "ca":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");
				ca = (GetStudentReportResponse.Session.Ca) getActivity().getIntent().getSerializableExtra("ca");

				// The term id and CA id are sent as strings alongside the session id.
				ServerApi.Student.getCaResult(getActivity(), sessionId, String.valueOf(term.id), String.valueOf(ca.id), new ServerApi.OnFinishedListener<BaseResponse<GetStudentReportResultResponse>>() {
					@Override
					public void onFinishedListener(BaseResponse<GetStudentReportResultResponse> response) {
						// The screen may have closed before the answer came.
						if (getActivity() == null) {
							return;
						}
						// Only a successful response with at least one result row fills the
						// report; both other outcomes close the screen.
						if (response.isOk()) {
							if(response.getData().result != null && response.getData().result.size() > 0){
								resultGlobal = response.getData();
								reportView.setData(resultGlobal);
								showHidedownload();
							}else{
								getActivity().finish();
								// The toast uses the application context, so it can still show
								// after the activity has finished.
								Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
							}
						} else {
							getActivity().finish();
							Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// For example, term "First Term" and CA "CA1" give the title "First Term CA1
				// Report" and the file "First Term CA1 Report.pdf".
				title = term.name + " " + ca.name + " Report";
				downloadedFileName = title;

			break;

			case "term":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");

				ServerApi.Student.getTermResult(getActivity(), sessionId, String.valueOf(term.id), new ServerApi.OnFinishedListener<BaseResponse<GetStudentReportResultResponse>>() {
					@Override
					public void onFinishedListener(BaseResponse<GetStudentReportResultResponse> response) {
						if (getActivity() == null) {
							return;
						}
						if (response.isOk()) {
							if(response.getData().result != null && response.getData().result.size() > 0){
								resultGlobal = response.getData();
								reportView.setData(resultGlobal);
								showHidedownload();
							}else{
								getActivity().finish();
								Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
							}
						} else {
							getActivity().finish();
							Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// For example, term "First Term" gives "First Term Report" as both title and file
				// base name.
				title = term.name + " Report";
				downloadedFileName = title;
			break;

			case "session":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");

				// The term extra is read for this type, but the request sends only the session id.
				ServerApi.Student.getSessionResult(getActivity(), sessionId, new ServerApi.OnFinishedListener<BaseResponse<GetStudentReportResultResponse>>() {
					@Override
					public void onFinishedListener(BaseResponse<GetStudentReportResultResponse> response) {
						if (getActivity() == null) {
							return;
						}
						if (response.isOk()) {
							if(response.getData().result != null && response.getData().result.size() > 0){
								resultGlobal = response.getData();
								reportView.setData(response.getData());
								showHidedownload();
							}else{
								getActivity().finish();
								Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
							}
						} else {
							getActivity().finish();
							Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
						}
					}
				});

				title = "Session Report";
				// The file name uses sessionId rather than the title, which is the same for every
				// session; session "7" gives "Session 7 Report.pdf".
				downloadedFileName =  "Session " +  sessionId + " Report";
			break;

			case "full":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");
				// Unchecked cast of the serialized list; the extra must hold Ca objects.
				caList = (ArrayList<GetStudentReportResponse.Session.Ca>) getActivity().getIntent().getSerializableExtra("caList");
				title = "CAs Aggregate Report";
				downloadedFileName = title;
				// Kept false so that showHidedownload still resets the download controls for this
				// type.
				allReport =false ;


				// The whole CA list goes to the server along with the session and term id.
				ServerApi.Student.getResultForAllCa(getActivity(),caList, sessionId,String.valueOf(term.id) , new ServerApi.OnFinishedListener<BaseResponse<GetStudentReportResultResponse>>() {
					@Override
					public void onFinishedListener(BaseResponse<GetStudentReportResultResponse> response) {
						if (getActivity() == null) {
							return;
						}
						if (response.isOk()) {
							if(response.getData().result != null && response.getData().result.size() > 0){
								resultGlobal = response.getData();
								reportView.setData(response.getData());
								showHidedownload();
							}else{
								getActivity().finish();
								Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
							}
						} else {
							getActivity().finish();
							Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
						}
					}
				});
			break;

		}



		switch (type) {
			case "ca":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");
				ca = (GetStudentReportResponse.Session.Ca) getActivity().getIntent().getSerializableExtra("ca");

				futurePath = "session_" + sessionId + "_term_" + term.id + "_ca_" + ca.id;
				break;

			case "term":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");

				futurePath = "session_" + sessionId + "_term_" + term.id;
			break;

			case "session":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");

				futurePath = "session_" + sessionId;
			break;

			case "full":
				sessionId = getActivity().getIntent().getStringExtra("session");
				term = (GetStudentReportResponse.Session.Term) getActivity().getIntent().getSerializableExtra("term");
				caList = (ArrayList<GetStudentReportResponse.Session.Ca>) getActivity().getIntent().getSerializableExtra("caList");

				StringBuilder caIds = new StringBuilder();
				for(GetStudentReportResponse.Session.Ca  caItem :  caList){
					 caIds.append(caItem.id);
				}
				futurePath = "session_" + sessionId + "_term_" + term.id + "_cas_" + caIds;
			break;

		}


	}

	private ArrayList<GetStudentReportResponse.Session.Ca> caList;

	String title;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.view_report_fragment, container, false);

		reportView	 = rootView.findViewById(R.id.report_view);
		titleView = rootView.findViewById(R.id.textView111);
		closeTextview = rootView.findViewById(R.id.textClose);
		downloadReport  = rootView.findViewById(R.id.imageView39);
		downloadedTextView = rootView.findViewById(R.id.textView106);
		progressBar = rootView.findViewById(R.id.progressBar2);
		// title is already filled here because onCreate runs before onCreateView and assigns it
		// without waiting for the response.
		titleView.setText(title);

		rootView.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

		userIcon = rootView.findViewById(R.id.user_image);
		userName = rootView.findViewById(R.id.user_name_field);
		classField = rootView.findViewById(R.id.class_field);
		divisionField = rootView.findViewById(R.id.division_field);
		SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
		// The header shows the logged-in user stored in shared preferences, not data from the
		// report response.
		LoginResponse userInfo = sharedPreferenceManager.getUserInfo().getData();
		userName.setText(String.format("%s", userInfo.getFullName()));
		// Picasso loads the avatar in the background and CircleTransform crops it to a circle.
		Picasso.get().load(userInfo.getAvatar()).transform(new CircleTransform()).into(userIcon);
		classField.setText(String.format("Class: %s", userInfo.getClassField()));
		divisionField.setText(String.format("Division/Arm: %s", userInfo.getDivisionArm()));

		closeTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});


		// Rebuilds the same THS/Reports path from downloadedFileName that downloadFile writes to.
		downloadedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator+"THS"+File.separator+"Reports"+File.separator);
				Uri.parse(resultGlobal.pdfLink);
				File destinationFile = new File(mediaStorageDir, downloadedFileName+".pdf");
				openDownloadFile(destinationFile);
			}
		});

		// First download listener; showHidedownload replaces it once a result arrives.
		downloadReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress bar is shown before the connectivity check.
				progressBar.setVisibility(View.VISIBLE);
				if(NetworkConnectionsUtil.isConnected(getActivity())){
					// Reads resultGlobal.pdfLink, so it relies on a response callback having
					// stored a result.
					downloadFile(resultGlobal.pdfLink, progressBar, downloadedTextView);
				}else{
					Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
			});


		return rootView;
	}

	/**
	 * Base name, without ".pdf", of the report file; the download, the open handler and
	 * showHidedownload all build their path from it, so all three see the same file.
	 */
	String downloadedFileName ;
	private String futurePath;

	/**
	 * Creates the report folder if needed, then downloads the PDF into it and opens it on success.
	 */
	private void downloadFile(String pdfLink, final ProgressBar progressBar, final TextView downloadedTextView) {
		File folder = new File(Environment.getExternalStorageDirectory() +
				File.separator+"THS");
		// mkdirs creates any missing parents, and the exists checks skip the call when the folders
		// are already there.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File reportFolder = new File(folder, "Reports");
		if (!reportFolder.exists()) {
			reportFolder.mkdirs();
		}

		// Reusing downloadedFileName overwrites any earlier download of the same report.
		File destinationFile = new File(reportFolder, downloadedFileName+".pdf");
		DownloadManager downloadManager = new DownloadManager();

		// DownloadManager is the app's own class from the tools package; it also receives the
		// progress bar.
		downloadManager.downloadFile(pdfLink, destinationFile, getActivity(), new DownloadManager.DownloadListener() {
			@Override
			public void onDownloadCompleted(File file) {
				// The screen may have been recreated, e.g. on rotation, while the file downloaded.
				if (getActivity() == null) {
					return;
				}
				// Handle successful download
				ViewReportFragment.this.downloadedTextView.setVisibility(View.VISIBLE);
				downloadReport.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				// The finished file is opened at once, so the user sees it without tapping the
				// downloaded label.
				openDownloadFile(file);
				Toast.makeText(getActivity(), "Path to file - "+file.getPath(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(Exception e) {
				// Handle download error
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "Fail to download File", Toast.LENGTH_LONG).show();
				}
				// Deletes any partial file so the open handler never finds an incomplete PDF at
				// that path.
				if(destinationFile.exists()){
					destinationFile.delete();
				}
			}
		}, progressBar);
	}

	/**
	 * Opens the file in whatever app handles ACTION_VIEW for its content URI.
	 */
	private void openDownloadFile(File file) {
		// The authority must match a FileProvider declared in the manifest, or getUriForFile
		// throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(getActivity(), "com.cyvaren.hillside.provider", file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		// The grant flags let the receiving app read the content URI without storage permission of
		// its own.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
				Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// Checking resolveActivity first avoids ActivityNotFoundException when no viewer is
		// installed.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Gates the reset in showHidedownload; the "full" case also sets it to false.
	 */
	private boolean allReport = false;
	/**
	 * Runs after each successful response and puts the download controls back in their
	 * not-yet-downloaded state.
	 */
	private void showHidedownload() {
		if(!allReport && resultGlobal != null){
			// Same path as downloadFile, built with "/" separators instead of File.separator.
			File file = new File(Environment.getExternalStorageDirectory()+"/THS/Reports/"+downloadedFileName+".pdf");
			// Removes a file left from an earlier report with the same name, so the open handler
			// cannot show stale content.
			if (file.exists()) {
				file.delete();
			}
			downloadedTextView.setVisibility(View.GONE);
			downloadReport.setVisibility(View.VISIBLE);
			// Replaces the listener set in onCreateView; this one calls downloadFile without first
			// making the progress bar visible.
			downloadReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(NetworkConnectionsUtil.isConnected(getActivity()))
					{
						downloadFile(	resultGlobal.pdfLink, progressBar, downloadedTextView);
					}else {
						Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

}

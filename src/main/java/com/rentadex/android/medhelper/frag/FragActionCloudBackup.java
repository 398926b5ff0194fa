/*
 * Lets the user back up and restore the app's SQLite database, either to Firebase cloud storage
 * under a Google account or to local external storage, and edit the automatic backup schedule.
 * onViewCreated builds the views and registers one receiver for the sign-in, download and backup
 * service broadcasts. It then checks storage permission and agreement state, and may start a
 * pending cloud backup or refresh the remote backup date. Sign-in, cloud upload and cloud download
 * all run asynchronously: their results come back through that receiver, which hides the progress
 * dialog and calls updateUI. Every backup or restore first switches the shared database out of
 * write-ahead mode and closes it, then reopens it through DBHandler.openDB. The schedule lives in
 * the tags of three TextViews until saveSchedule copies it into mBackupSchedule, and
 * SetBackup.start is called after each save.
 */
package com.rentadex.android.medhelper.frag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.DBDumpUtil;
import com.rentadex.android.medhelper.db.DBHandler;
import com.rentadex.android.medhelper.db.DataSource;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.AskStoragePermissionDialogv4;
import com.rentadex.android.medhelper.dialog.FragAlert;
import com.rentadex.android.medhelper.dialog.FragConfirm;
import com.rentadex.android.medhelper.dialog.FragDayOfWeek;
import com.rentadex.android.medhelper.dialog.FragSchedulePattern;
import com.rentadex.android.medhelper.firebaseservice.FirebaseBackupService;
import com.rentadex.android.medhelper.firebaseservice.FirebaseDownloadService;
import com.rentadex.android.medhelper.firebaseservice.FirebaseService;
import com.rentadex.android.medhelper.firebaseservice.FirebaseSignIn;
import com.rentadex.android.medhelper.firebaseservice.FirebaseSignInService;
import com.rentadex.android.medhelper.firebaseservice.FirebaseStorageUtils;
import com.rentadex.android.medhelper.listener.OnAcceptDeclineListener;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.listener.OnDBOpenListener;
import com.rentadex.android.medhelper.listener.OnDlgItemSelectedListener;
import com.rentadex.android.medhelper.model.AppData;
import com.rentadex.android.medhelper.model.BackupSchedule;
import com.rentadex.android.medhelper.model.ProfileData;
import com.rentadex.android.medhelper.reminder.SetBackup;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.AcceptAgreementUtil;
import com.rentadex.android.medhelper.util.AgreementFileUtil;
import com.rentadex.android.medhelper.util.BackupRepeatUtil;
import com.rentadex.android.medhelper.util.CloudBackupUtil;
import com.rentadex.android.medhelper.util.DateUtilDynamic;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.FileUtil;
import com.rentadex.android.medhelper.util.LocalBackupUtil;
import com.rentadex.android.medhelper.util.NetUtil;
import com.rentadex.android.medhelper.util.NewAgreementUtil;
import com.rentadex.android.medhelper.util.PrefUtil;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.util.RequestPermissionUtil;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.rentadex.android.profile.ProfileUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;

import java.io.File;

/**
 * Implements the time-set, confirm and accept/decline callbacks itself, so the time picker,
 * FragConfirm and the agreement dialogs all pass this fragment as their listener.
 */
public class FragActionCloudBackup extends BaseFrag
		implements TimePickerDialog.OnTimeSetListener, OnConfirmListener, OnAcceptDeclineListener {

	private static String TAG = "FragActionCloudBackup";

	/**
	 * Passed to FirebaseService.checkPlayServices in updateUI, while the sign-in code is matched
	 * in onActivityResult.
	 */
	private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 1;
	private static final int REQUEST_CODE_GET_GOOGLE_SIGNIN_ACCOUNT = 2;

	/**
	 * Each is used as the FragConfirm dialog tag, and onConfirm compares the action it gets back
	 * against these to choose between local and cloud restore.
	 */
	private static String LOCAL_BACKUP_ACTION = "localBackup";
	private static String CLOUD_BACKUP_ACTION = "cloudBackup";

	private PrefUtil mPrefUtil;
	private BroadcastReceiver mBroadcastReceiver;
	private BackupSchedule mBackupSchedule;
	private AppData mAppData;

	/**
	 * Set in onDestroyView and cleared in onViewCreated. Async callbacks check it before calling
	 * updateUI, because the view fields may point at a destroyed layout.
	 */
	private boolean isOnDestroyCalled = false;
	/**
	 * True while the remote metadata request from updateBackupDate is in flight; updateUI shows
	 * "Requesting..." in place of the date then.
	 */
	private boolean mUpdatingBackupDate;

	private SignInButton mSignInButton;
	private SignInButton mSignOutButton;

	private Button mCloudBackupButton;
	private Button mCloudRestoreButton;
	private Button mLocalBackupButton;
	private Button mLocalRestoreButton;

	/**
	 * At most one dialog is kept: showProgress dismisses any earlier one, and hideProgress nulls
	 * the field.
	 */
	private ProgressDialog mProgressDialog;
	private TextView mUserNameView;
	private TextView mLastBackupDateView;
	private View mSignInContainer;
	private View mSignOutContainer;

	/**
	 * The schedule values live in the view tags as Integers: the pattern id, the weekday id, and
	 * the time as minutes since midnight. saveScheduleState reads them back from there.
	 */
	private View mSchedulePatternContainer;
	private View mScheduleDayOfWeekContainer;
	private View mScheduleTimeContainer;
	private TextView mSchedulePatternView;
	private TextView mScheduleDayOfWeekView;
	private TextView mScheduleTimeView;
	private TextView mSchedulePatternLabel;
	private TextView mScheduleDayOfWeekLabel;
	private TextView mScheduleTimeLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefUtil = new PrefUtil(getActivity());
		// Created once per fragment instance, but registered in onViewCreated and unregistered in
		// onDestroyView, so it only receives broadcasts while a view exists.
		mBroadcastReceiver = createBroadcastReceiver();
		mUpdatingBackupDate = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_action_cloud_backup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isOnDestroyCalled = false;
		// Recreated on every view creation and again after accept, decline or restore, so updateUI
		// and saveScheduleState always work on non-null instances.
		mBackupSchedule = new BackupSchedule();
		mAppData = new AppData();
		// Both must run before updateUI, which onResume calls later, because updateUI reads every
		// view field these methods assign.
		initManualBackupUI();
		initAutoBackupUI();

		// A single receiver is registered under three filters; the one unregisterReceiver call in
		// onDestroyView removes all three registrations.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		lbm.registerReceiver(mBroadcastReceiver, FirebaseSignInService.getIntentFilter());
		lbm.registerReceiver(mBroadcastReceiver, FirebaseDownloadService.getIntentFilter());
		lbm.registerReceiver(mBroadcastReceiver, FirebaseBackupService.getIntentFilter());

		// check permissions
		if (!RequestPermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			RequestPermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		// The bundled agreement text is copied from the raw resource on first use, so the later
		// checks always have a local file to read.
		String agreementFileNamePath = AgreementFileUtil.getFilePath(getActivity(), getString(R.string.agreement_file_name));
		File agreementFile = new File(agreementFileNamePath);
		if (!agreementFile.exists()) {
			AgreementFileUtil.saveFromRaw(getActivity(), R.raw.eula, getString(R.string.agreement_file_name));
		}

		// Network state is read once here and reused by both the agreement branch and the
		// backup-date refresh below.
		boolean isNetAvailable = NetUtil.isAvailableNet(getActivity());
		// Only the first matching branch runs. A new agreement shows its dialog; otherwise, if
		// acceptance_of_terms isn't 1, the accept dialog is shown; otherwise a pending backup
		// repeat clears its error and starts cloudBackup. Only when none of these apply is the
		// remote agreement file fetched, and only if signed in, online and with a non-empty
		// account name.
		if (NewAgreementUtil.test(getActivity(), getString(R.string.agreement_file_name))) {
			NewAgreementUtil.showDialog(getFragmentManager(), this);
		} else if (mAppData.acceptance_of_terms != 1) {
			AcceptAgreementUtil.showDialog(getActivity(), agreementFileNamePath, this);
		} else if (BackupRepeatUtil.test(getActivity())) {
			BackupRepeatUtil.resetBackupError(getActivity());
			cloudBackup();
		} else {
			String accountName = mPrefUtil.getBackupAccountName();
			if (FirebaseSignIn.isSignedIn() && isNetAvailable && !accountName.isEmpty()) {
				AgreementFileUtil.downloadAgreementFile(getActivity(), getString(R.string.agreement_remote_file_dir),
						getString(R.string.agreement_file_name), accountName);
			}
		}

		// This runs whichever branch above was taken, so the last-backup date is refreshed
		// whenever the user is signed in and online.
		if (FirebaseSignIn.isSignedIn() && isNetAvailable) {
			updateBackupDate();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so sign-in changes made while the screen was away show, and the
		// schedule tags are filled before any click handler reads them.
		updateUI();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing saves whatever the tag values hold and reschedules, so edits survive leaving the
		// screen.
		saveSchedule();
		SetBackup.start();
	}

	@Override
	public void onDestroyView() {
		// The dialog is dismissed and the receiver removed before the view goes, so no later
		// broadcast touches the destroyed views. The flag is set last to stop pending callbacks
		// from redrawing.
		hideProgress();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		lbm.unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
		isOnDestroyCalled = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the permission request code is handled here. Other codes go to the superclass.
		if (RequestPermissionUtil.PERMISSION_REQUEST_CODE == requestCode) {
			// On API 23 and above a denial shows a dialog whose button leaves this screen through
			// a back press. A cancelled request delivers empty results and shows nothing.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
				// The rationale check picks the message: one string when Android would still show
				// the rationale, and the plain denial string otherwise.
				int msgid = RequestPermissionUtil.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ?
						R.string.backup_and_restore :
						R.string.permission_denied;
				AskStoragePermissionDialogv4.newInstance()
						.setMessage(getString(msgid))
						.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().onBackPressed();
							}
						})
						.show(getFragmentManager(), "permission");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * Uses getView(), so it must only run from onViewCreated or later, once the layout exists.
	 */
	private void initManualBackupUI() {
		View view = getView();

		mUserNameView = (TextView) view.findViewById(R.id.user_name);
		mLastBackupDateView = (TextView) view.findViewById(R.id.last_backup_date);
		mSignInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
		mSignOutButton = (SignInButton) view.findViewById(R.id.sign_out_button);
		mCloudBackupButton = (Button) view.findViewById(R.id.backup_button);
		mCloudRestoreButton = (Button) view.findViewById(R.id.restore_button);
		mLocalBackupButton = (Button) view.findViewById(R.id.local_backup_button);
		mLocalRestoreButton = (Button) view.findViewById(R.id.local_restore_button);
		mSignInContainer = view.findViewById(R.id.signin_container);
		mSignOutContainer = view.findViewById(R.id.signout_container);

		// Both buttons are SignInButtons; their labels are replaced through the child TextView,
		// since the widget sets its own text.
		setGooglePlusButtonText(mSignInButton, getString(R.string.common_signin_button_text_long));
		setGooglePlusButtonText(mSignOutButton, getString(R.string.button_sign_out));

		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseGoogleAccount();
			}
		});

		mSignOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signs out only if a Firebase user exists, then redraws at once rather than
				// waiting for the signed-out broadcast.
				if (FirebaseSignIn.getFirebaseUser() != null) {
					FirebaseAuth.getInstance().signOut();
				}
				updateUI();
			}
		});

		mCloudBackupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloudBackup();
			}
		});

		mCloudRestoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is restored here; the confirm dialog must be accepted first, and
				// onConfirm then starts downloadBackup.
				confirmRestore(CLOUD_BACKUP_ACTION);
			}
		});

		mLocalBackupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localBackup();
			}
		});

		mLocalRestoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRestore(LOCAL_BACKUP_ACTION);
			}
		});
	}

	/**
	 * Each row container forwards its click to its value view, so tapping the row or the value
	 * opens the same dialog.
	 */
	private void initAutoBackupUI() {
		View view = getView();
		// Captured for the inner listeners, which need the fragment manager and pass this fragment
		// as the time-set listener.
		final Fragment fragment = this;
		mSchedulePatternContainer = view.findViewById(R.id.schedule_pattern_layout);
		mScheduleDayOfWeekContainer = view.findViewById(R.id.dayofweek_layout);
		mScheduleTimeContainer = view.findViewById(R.id.schedule_time_layout);
		mSchedulePatternView = (TextView) view.findViewById(R.id.schedule_pattern);
		mScheduleDayOfWeekView = (TextView) view.findViewById(R.id.schedule_dayofweek);
		mScheduleTimeView = (TextView) view.findViewById(R.id.schedule_time);
		mSchedulePatternLabel = (TextView) view.findViewById(R.id.schedule_pattern_label);
		mScheduleDayOfWeekLabel = (TextView) view.findViewById(R.id.schedule_dayofweek_label);
		mScheduleTimeLabel = (TextView) view.findViewById(R.id.schedule_time_label);

		mSchedulePatternContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSchedulePatternView.performClick();
			}
		});

		mScheduleDayOfWeekContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mScheduleDayOfWeekView.performClick();
			}
		});

		mScheduleTimeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mScheduleTimeView.performClick();
			}
		});

		mSchedulePatternView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The tag must already hold an Integer; updateUI in onResume sets it before the
				// user can click.
				final int curId = (Integer) view.getTag();
				FragSchedulePattern
						.newInstance(curId, new OnDlgItemSelectedListener() {
							@Override
							public void OnItemSelected(int id, String value) {
								// Picking the current id does nothing. A new id updates the tag
								// and text first, because onChangedSchedulePattern reads the tag
								// to decide whether to save.
								if (id != curId) {
									view.setTag(id);
									((TextView) view).setText(FragSchedulePattern.getSchedulePattern(id));
									onChangedSchedulePattern();
								}
							}
						})
						.show(fragment.getFragmentManager(), "choose_schedule_pattern");
			}
		});

		mScheduleDayOfWeekView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final int curId = (Integer) view.getTag();
				FragDayOfWeek
						.newInstance(curId, new OnDlgItemSelectedListener() {
							@Override
							public void OnItemSelected(int id, String value) {
								if (id != curId) {
									view.setTag(id);
									((TextView) view).setText(FragDayOfWeek.getDayOfWeek(id));
									onChangedDayOfWeek();
								}
							}
						})
						.show(fragment.getFragmentManager(), "choose_day_of_week");
			}
		});

		mScheduleTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The tag holds minutes since midnight, so 570 splits into hr 9 and min 30. The
				// picker reports back through onTimeSet on this fragment.
				int curId = (Integer) view.getTag();
				int hr = curId / 60;
				int min = curId % 60;
				new TimePickerDialog(getActivity(),
						ThemeUtil.getAlertTheme(getActivity()),
						(TimePickerDialog.OnTimeSetListener) fragment,
						hr, min,
						DateFormat.is24HourFormat(getActivity()))
						.show();
			}
		});
	}

	/**
	 * Enables controls from Play Services availability, the Firebase user, acceptance_of_terms and
	 * the schedule pattern, then writes mBackupSchedule back into the schedule tags and text. Any
	 * tag change not yet copied by saveSchedule is overwritten here.
	 */
	private void updateUI() {

		boolean isGooglePlayServiceReady = FirebaseService.checkPlayServices(getActivity(), REQUEST_CODE_GOOGLE_PLAY_SERVICES);

		// Backup, restore and all the schedule controls need Play Services, a signed-in Firebase
		// user, and acceptance_of_terms other than 2.
		boolean backupReady = isGooglePlayServiceReady
				&& FirebaseSignIn.getFirebaseUser() != null
				&& mAppData.acceptance_of_terms != 2;

		// Sign-in is offered only when no user exists and no sign-in is already running, which
		// keeps the user from starting two sign-ins at once.
		boolean signInReady = isGooglePlayServiceReady
				&& FirebaseSignIn.getFirebaseUser() == null
				&& !FirebaseSignIn.isSigning();

		String userName = mPrefUtil.getBackupUserName();
		// Falls back to the account name, which onActivityResult stores from the email, when no
		// display name was saved.
		userName = userName.isEmpty() ?
				mPrefUtil.getBackupAccountName() :
				userName;

		mUserNameView.setText(userName);
		mSignInContainer.setVisibility(FirebaseSignIn.getFirebaseUser() == null ? View.VISIBLE : View.GONE);
		mSignOutContainer.setVisibility(FirebaseSignIn.getFirebaseUser() != null ? View.VISIBLE : View.GONE);

		mSignInButton.setEnabled(signInReady);
		mCloudBackupButton.setEnabled(backupReady);
		mCloudRestoreButton.setEnabled(backupReady);

		// Reopens the progress dialog if a sign-in is still running, for example after a resume;
		// the signed-in broadcast hides it.
		if (FirebaseSignIn.isSigning()) {
			showProgress(R.string.firebase_backup_signing);
		}

		if (mUpdatingBackupDate) {
			mLastBackupDateView.setText("Requesting...");
		} else if (FirebaseSignIn.getFirebaseUser() == null) {
			mLastBackupDateView.setText("");
		} else {
			// The stored value chooses the text: above 1 is a real timestamp and is formatted,
			// exactly 1 shows "Never", and 0 or less shows nothing.
			long lastBackupDate = mPrefUtil.getBackupFileDate();
			if (lastBackupDate > 1) {
				mLastBackupDateView.setText(DateUtilDynamic.getShortDateTime(lastBackupDate));
			} else if (lastBackupDate == 1) {
				mLastBackupDateView.setText("Never");
			} else {
				mLastBackupDateView.setText("");
			}

		}

		// pattern 2 is weekly, pattern 3 disables the automatic backup
		mSchedulePatternContainer.setEnabled(backupReady);
		mSchedulePatternLabel.setEnabled(backupReady);
		mSchedulePatternView.setEnabled(backupReady);
		// The weekday row is enabled only for PATTERN_DAYOFWEEK, while the time row is enabled for
		// every pattern except PATTERN_TURNOFF.
		mScheduleDayOfWeekContainer.setEnabled(backupReady && mBackupSchedule.schedulepattern == LT.PATTERN_DAYOFWEEK);
		mScheduleDayOfWeekLabel.setEnabled(backupReady && mBackupSchedule.schedulepattern == LT.PATTERN_DAYOFWEEK);
		mScheduleDayOfWeekView.setEnabled(backupReady && mBackupSchedule.schedulepattern == LT.PATTERN_DAYOFWEEK);
		mScheduleTimeContainer.setEnabled(backupReady && mBackupSchedule.schedulepattern != LT.PATTERN_TURNOFF);
		mScheduleTimeLabel.setEnabled(backupReady && mBackupSchedule.schedulepattern != LT.PATTERN_TURNOFF);
		mScheduleTimeView.setEnabled(backupReady && mBackupSchedule.schedulepattern != LT.PATTERN_TURNOFF);
		mSchedulePatternView.setTag(mBackupSchedule.schedulepattern);
		mSchedulePatternView.setText(FragSchedulePattern.getSchedulePattern(mBackupSchedule.schedulepattern));
		mScheduleDayOfWeekView.setTag(mBackupSchedule.weekday);
		mScheduleDayOfWeekView.setText(FragDayOfWeek.getDayOfWeek(mBackupSchedule.weekday));
		mScheduleTimeView.setTag(mBackupSchedule.time);
		mScheduleTimeView.setText(DateUtilStatic.intHourToString(mBackupSchedule.time));
	}

	/**
	 * Sets only the first TextView child it finds; if the button has none, the label stays
	 * unchanged.
	 */
	protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText(buttonText);
				return;
			}
		}
	}

	private void chooseGoogleAccount() {
		// An offline check comes first, so no sign-in intent is started without a network.
		if (!NetUtil.isAvailableNet(getActivity())) {
			showMessage("Network not available");
			return;
		}
		// Asks for the email and an ID token for the backup server client id. The chosen account
		// comes back through onActivityResult under REQUEST_CODE_GET_GOOGLE_SIGNIN_ACCOUNT.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(getString(R.string.backup_server_client_id))
				.build();
		GoogleApiClient apiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		startActivityForResult(signInIntent, REQUEST_CODE_GET_GOOGLE_SIGNIN_ACCOUNT);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes get only the superclass handling.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GET_GOOGLE_SIGNIN_ACCOUNT) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			D.logD(TAG, "onActivityResult:GetGoogleSignInAccount:success:" + result.isSuccess());

			// The account prefs must be written before signIn, because signIn reads the account
			// name from PrefUtil and returns early when it is empty.
			if (result.isSuccess()) {
				String idToken = result.getSignInAccount().getIdToken();
				String userId = result.getSignInAccount().getId();
				String userName = result.getSignInAccount().getEmail();
				String fullName = result.getSignInAccount().getDisplayName();
				mPrefUtil.setBackupAccountUserId(userId);
				mPrefUtil.setBackupAccountName(userName);
				mPrefUtil.setBackupUserName(fullName);
				signIn();
				updateUI();
				// Copies the Google given and family names into the profile, but only when exactly
				// one profile exists.
				updateProfile(result.getSignInAccount().getGivenName(), result.getSignInAccount().getFamilyName());
				Report.login("google", true, fullName);
			} else {
				// Failure text is chosen in order: offline first, then the status message with its
				// code, then the code alone when there is no message.
				if (!NetUtil.isAvailableNet(getActivity())) {
					showMessage("Network not available");
				} else if (result.getStatus().getStatusMessage() != null) {
					showMessage(String.format("Error getting token: %s (%d)", result.getStatus().getStatusMessage(), result.getStatus().getStatusCode()));
				} else {
					showMessage(String.format("Error getting token. Status code: %d", result.getStatus().getStatusCode()));
				}
			}
		}
	}

	private void updateProfile(String namefirst, String namelast) {

		Long pid = ProfileUtil.getSingleProfile();

		// Only a single profile takes the account's name. With none or several, nothing is edited.
		if (pid == null) {
			return;
		}
		ProfileData pd = new ProfileData(pid);
		pd.namefirst = namefirst;
		pd.namelast = namelast;
		pd.middleinitial = "";
		// The full name is the two parts joined by a space, so "Ann" and "Lee" give "Ann Lee".
		pd.name = namefirst + " " + namelast;
		DataSource.editProfile(pd);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Stored as minutes since midnight, so 14:05 becomes 845. Unlike the other two pickers it
		// saves and reschedules at once, without comparing to the old value.
		int time = hourOfDay * 60 + minute;
		String timeText = DateUtilStatic.intHourToString(time);
		mScheduleTimeView.setTag(time);
		mScheduleTimeView.setText(timeText);
		saveSchedule();
		SetBackup.start();
	}

	public void cloudBackup() {
		// Passes the Activity as the task's Context. The task closes the shared database on its
		// background thread and reopens it in onPostExecute.
		new cloudBackupTask().execute((Context) getActivity());
	}

	public void cloudRestore() {
		new cloudRestoreTask().execute((Context) getActivity());
	}

	/**
	 * The local target is the dump path plus ".crypt", and the remote path is the user's backup
	 * directory plus that same file name. The result arrives later as a download broadcast, which
	 * closes the progress dialog.
	 */
	public void downloadBackup() {

		if (!NetUtil.isAvailableNet(getActivity())) {
			showAlert("Restore Error", "Network not available");
			return;
		}
		String localPath = null;
		String remotePath = null;

		DBDumpUtil dbDumpUtil = new DBDumpUtil(getActivity());
		localPath = dbDumpUtil.mDumpPath + ".crypt";

		remotePath = FirebaseStorageUtils.getUserBackupDir(
				getActivity(),
				FirebaseSignIn.getFirebaseUser())
				+ "/"
				+ new File(localPath).getName();

		String userName = mPrefUtil.getBackupAccountName();
		showProgress(R.string.firebase_backup_downloading);
		FirebaseService.downloadFile(getActivity(), remotePath, localPath, userName, false);

	}

	public void confirmRestore(String action) {
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.backup_confirmimport));
		args.putString("message", getString(R.string.backup_confirmimportmessage));

		// The action string is used as the dialog's tag, and it is the value onConfirm matches
		// against the two action constants.
		FragConfirm.newInstance(args, this)
				.show(getFragmentManager(), action);
	}

	@Override
	public void onConfirm(String action) {
		// Any other action string is ignored.
		if (TextUtils.equals(action, CLOUD_BACKUP_ACTION)) {
			downloadBackup();
		} else if (TextUtils.equals(action, LOCAL_BACKUP_ACTION)) {
			localRestore();
		}
	}

	/**
	 * Dispatches service broadcasts by action name, and unknown actions are ignored. A sign-in
	 * result hides progress and, if signed in, refreshes the backup date. Upload and download
	 * results go to onUploaded, onDownloaded and onDownloadError.
	 */
	private BroadcastReceiver createBroadcastReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				long bytesTransferred;
				long totalBytes;
				String filePath;
				String fileUrl;
				String errorMessage;
				String userUID;
				switch (action) {
					case "action_client_connecting":
						updateUI();
						break;
					case "action_client_signedin":
						userUID = intent.getStringExtra("extra_user_uid");
						errorMessage = intent.getStringExtra("extra_error");
						hideProgress();
						if (FirebaseSignIn.isSignedIn()) {
							updateBackupDate();
						}
						updateUI();
						break;
					case "action_client_signedout":
						updateUI();
						break;
					case "action_upload_progress":
						bytesTransferred = intent.getLongExtra("extra_bytes_uploaded", 0);
						totalBytes = intent.getLongExtra("extra_total_byte_count", 0);
						break;
					case "action_upload_completed":
						bytesTransferred = intent.getLongExtra("extra_bytes_uploaded", 0);
						fileUrl = intent.getStringExtra("extra_file_url");
						filePath = intent.getStringExtra("extra_file_path");
						onUploaded(filePath);
						break;
					case "action_upload_error":
						errorMessage = intent.getStringExtra("extra_error_message");
						hideProgress();
						mPrefUtil.setBackupError("");
						showAlert("Backup Error", errorMessage);
						break;
					case "action_download_progress":
						bytesTransferred = intent.getLongExtra("extra_bytes_downloaded", 0);
						totalBytes = intent.getLongExtra("extra_total_byte_count", 0);
						break;
					case "action_download_completed":
						bytesTransferred = intent.getLongExtra("extra_bytes_downloaded", 0);
						fileUrl = intent.getStringExtra("extra_file_url");
						filePath = intent.getStringExtra("extra_destination_path");
						onDownloaded(fileUrl, filePath);
						break;
					case "action_download_error":
						errorMessage = intent.getStringExtra("extra_error_message");
						fileUrl = intent.getStringExtra("extra_file_url");
						filePath = intent.getStringExtra("extra_destination_path");
						onDownloadError(errorMessage, fileUrl, filePath);
						break;
				}
			}
		};
	}

	/**
	 * On a successful cloud backup the progress dialog opened by cloudBackupTask stays up until
	 * this point, which closes it and refetches the remote file time.
	 */
	private void onUploaded(String filePath) {
		hideProgress();
		updateBackupDate();
		showAlert("Backup", getString(R.string.firebase_backup_completed));
	}

	private void onDownloaded(String fileUrl, String filePath) {
		hideProgress();
		// The file URL tells downloads apart: one containing "medtracker" is the backup dump and
		// starts cloudRestore. The agreement file instead shows the new-agreement dialog when
		// NewAgreementUtil.test reports one.
		if (fileUrl.contains("medtracker")) {
			cloudRestore();
		} else if (fileUrl.contains(getString(R.string.agreement_file_name))
				&& NewAgreementUtil.test(getActivity(), getString(R.string.agreement_file_name))) {
			NewAgreementUtil.showDialog(getFragmentManager(), this);
		}
	}

	/**
	 * Only the backup dump's errors are shown to the user; an agreement download error just closes
	 * the dialog.
	 */
	private void onDownloadError(String errorMessage, String fileUrl, String destinationPath) {
		hideProgress();
		if (fileUrl.contains("medtracker")) {
			showAlert("Restore Error", errorMessage);
		} else if (fileUrl.contains(getString(R.string.agreement_file_name))) {

		}
	}

	/**
	 * New AppData picks up the changed acceptance state, and updateUI re-enables or disables
	 * backup to match.
	 */
	@Override
	public void onAccept(String file) {
		mAppData = new AppData();
		updateUI();
	}

	@Override
	public void onDecline(String file) {
		// Decline also recreates the schedule, so its saved state is reread before the redraw.
		mAppData = new AppData();
		mBackupSchedule = new BackupSchedule();
		updateUI();
	}

	/**
	 * Returns early if a Firebase user already exists or no account name is stored. Otherwise the
	 * progress stays up until the signed-in broadcast arrives.
	 */
	private void signIn() {
		if (FirebaseSignIn.getFirebaseUser() != null) {
			D.logD(TAG, "signIn:Failed:FirebaseUser is already singed in");
			return;
		}
		final String accountName = mPrefUtil.getBackupAccountName();
		if (accountName.isEmpty()) {
			D.logD(TAG, "signIn:Failed:Account name is empty");
			return;
		}

		showProgress(R.string.firebase_backup_signing);
		FirebaseService.signIn(getActivity(), accountName);
	}

	private void updateBackupDate() {
		// The flag is set before the async request and cleared in its callback, and updateUI runs
		// only while the view still exists.
		mUpdatingBackupDate = true;
		String remotePath = FirebaseStorageUtils.getUserBackupDir(
				getActivity(),
				FirebaseSignIn.getFirebaseUser())
				+ "/medtracker.dump.crypt";

		FirebaseStorageUtils.getUpdatedFileTime(remotePath, new FirebaseStorageUtils.MetadataCallback() {
			@Override
			public void onComplete(@NonNull Task<StorageMetadata> task) {
				if (task.isSuccessful()) {
					long lastTime = task.getResult().getUpdatedTimeMillis();
					mPrefUtil.setBackupFileDate(lastTime);
				} else {
					D.logD(TAG, "updateBackupDate:Error:" + task.getException().getMessage());
					StorageException e = StorageException.fromException(task.getException());
					// A 404 means no remote file, stored as 1 so updateUI shows "Never". Other
					// errors toast through Globo.app, not getActivity(), which can be null once
					// the fragment is detached.
					if (e.getHttpResultCode() == 404) {
						// 1 marks that no backup exists yet
						mPrefUtil.setBackupFileDate(1);
					} else {
						Toast.makeText(Globo.app, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				mUpdatingBackupDate = false;
				if (!isOnDestroyCalled) {
					updateUI();
				}
			}
		});
	}

	/**
	 * Copies the tag values into mBackupSchedule, then persists them; callers follow with
	 * SetBackup.start to reschedule.
	 */
	private void saveSchedule() {
		saveScheduleState();
		mBackupSchedule.save();
	}

	private void saveScheduleState() {
		int pattern = (int) mSchedulePatternView.getTag();
		int weekday = (int) mScheduleDayOfWeekView.getTag();
		int time = (int) mScheduleTimeView.getTag();
		mBackupSchedule.schedulepattern = pattern;
		mBackupSchedule.time = time;
		mBackupSchedule.weekday = weekday;
		// Enabled only when the pattern isn't turn-off, a Firebase user exists and
		// acceptance_of_terms isn't 2. For example, a weekly pattern while signed out saves with
		// state false.
		mBackupSchedule.state = pattern != LT.PATTERN_TURNOFF
				&& FirebaseSignIn.getFirebaseUser() != null
				&& mAppData.acceptance_of_terms != 2;
	}

	/**
	 * Compares with mBackupSchedule before saveSchedule overwrites it. updateUI then follows,
	 * because the pattern decides which schedule rows are enabled.
	 */
	private void onChangedSchedulePattern() {
		int pattern = (int) mSchedulePatternView.getTag();
		if (pattern != mBackupSchedule.schedulepattern) {
			saveSchedule();
			SetBackup.start();
			updateUI();
		}
	}

	/**
	 * A weekday change alters no enable state, so this saves and reschedules without a redraw.
	 */
	private void onChangedDayOfWeek() {
		int weekday = (int) mScheduleDayOfWeekView.getTag();
		if (weekday != mBackupSchedule.weekday) {
			saveSchedule();
			SetBackup.start();
		}
	}

	/**
	 * Runs on the UI thread. Switching journal_mode to DELETE leaves no write-ahead log beside the
	 * main file, and closing the database lets the file be copied whole; the finally block reopens
	 * it whether the copy worked or threw.
	 */
	public void localBackup() {
		boolean ok = false;

		if (!FileUtil.isExternalWriteable()) {
			showAlert(getString(R.string.backup_failed), getString(R.string.external_storage_unavailable));
			return;
		}
		SQLiteDatabase db = SDB.get();
		DatabaseUtils.stringForQuery(db, "PRAGMA journal_mode = DELETE", null);
		db.close();
		try {
			LocalBackupUtil localbak = new LocalBackupUtil(getActivity());
			ok = localbak.backup();
			if (ok) {
				showAlert("Backup", getString(R.string.backup_completed));
			} else {
				showAlert("Backup", getString(R.string.backup_failed));
			}
		} finally {
			DBHandler.openDB(getActivity(), null);
		}
	}

	/**
	 * Same close-and-reopen sequence as localBackup. Here the reopen listener recreates the
	 * schedule and app data, redraws and reschedules, since the database now holds the restored
	 * content.
	 */
	public void localRestore() {

		if (!FileUtil.isExternalWriteable()) {
			showAlert(getString(R.string.restore_failed), getString(R.string.external_storage_unavailable));
			return;
		}

		boolean ok = false;
		SQLiteDatabase db = SDB.get();
		DatabaseUtils.stringForQuery(db, "PRAGMA journal_mode = DELETE", null);
		db.close();
		try {
			LocalBackupUtil localbak = new LocalBackupUtil(getActivity());
			ok = localbak.restore();
			if (ok) {
				showAlert("Restore", getString(R.string.restore_completed));
			} else {
				showAlert("Restore", getString(R.string.restore_failed));
			}
		} finally {
			DBHandler.openDB(getActivity(), new OnDBOpenListener() {
				@Override
				public void onDBOpen(SQLiteDatabase db) {
					mAppData = new AppData();
					mBackupSchedule = new BackupSchedule();
					updateUI();
					SetBackup.start();
				}
			});

		}
	}

	/**
	 * Shows progress, then on a worker thread closes the database and runs the cloud backup. A
	 * RuntimeException's message becomes the result; on success the dialog stays until the upload
	 * broadcast closes it, and the database is reopened in either case.
	 */
	private class cloudBackupTask extends AsyncTask<Context, Void, String> {

		private Context ctx;

		@Override
		protected void onPreExecute() {
			showProgress(R.string.firebase_backup_uploading);
		}

		@Override
		protected String doInBackground(Context... ctx) {
			// Kept so onPostExecute, which runs on the UI thread, can reopen the database with the
			// same Context.
			this.ctx = ctx[0];
			SQLiteDatabase db = SDB.get();
			DatabaseUtils.stringForQuery(db, "PRAGMA journal_mode = DELETE", null);
			db.close();
			String err = null;
			try {
				CloudBackupUtil.backup(ctx[0], false);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
				err = ex.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			if (err != null) {
				hideProgress();
				showAlert("Backup Error", err);
			}
			DBHandler.openDB(ctx, null);
		}

	}

	/**
	 * Closes the database in the background and restores from the downloaded file. The result
	 * always closes the dialog and shows a success or error alert.
	 */
	private class cloudRestoreTask extends AsyncTask<Context, Void, String> {
		private Context ctx;

		@Override
		protected void onPreExecute() {
			showProgress(R.string.restore_progress);
		}

		@Override
		protected String doInBackground(Context... ctx) {
			this.ctx = ctx[0];
			SQLiteDatabase db = SDB.get();
			DatabaseUtils.stringForQuery(db, "PRAGMA journal_mode = DELETE", null);
			db.close();
			String err = null;
			try {
				CloudBackupUtil.restore(ctx[0]);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
				err = ex.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			hideProgress();
			if (err == null) {
				showAlert("Restore", ctx.getString(R.string.firebase_restore_completed));
			} else {
				showAlert("Restore Error", err);
			}

			// As in localRestore, the screen state is reloaded from the restored database only
			// after it is open again. The screen may have been left while the task ran, so the
			// redraw is skipped then.
			DBHandler.openDB(ctx, new OnDBOpenListener() {
				@Override
				public void onDBOpen(SQLiteDatabase db) {
					mAppData = new AppData();
					mBackupSchedule = new BackupSchedule();
					if (!isOnDestroyCalled) {
						updateUI();
					}
					SetBackup.start();
				}
			});
		}

	}

	/**
	 * Replaces any dialog already showing, so calls in a row leave a single indeterminate spinner
	 * with the latest message.
	 */
	private void showProgress(int msgid) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity()));
		mProgressDialog.setMessage(getString(msgid));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
	}

	/**
	 * Safe to call with no dialog showing, and repeated calls have no effect.
	 */
	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	private void showMessage(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Skipped when getFragmentManager() returns null, so results that arrive after the fragment is
	 * detached show no alert.
	 */
	private void showAlert(String title, String msg) {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("message", msg);
			FragAlert.newInstance(args).show(fm, "dialogAlert");
		}
	}
}

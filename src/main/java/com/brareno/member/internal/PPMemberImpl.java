/*
 * Implements the member facade: login, merge, logout and unregister, profile viewing and editing,
 * contact export, contact-friend checks and invitation sharing, mostly by delegating to helper and
 * API classes and adapting their callbacks. Flows that need a screen either start PPActivity with
 * a fragment class name under the "content" extra, using the request code returned by
 * PPCallbackManager.registerCallback to route the result back, or chain a fetching
 * PPCallbackDialog into an editing dialog. Shared state sits outside this class: the login member
 * and login result held by PPAuth, the device-used flag in PPLoginHelper and the valid-account
 * flag in PPCiHelper.
 */
package com.brareno.member.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Base64;

import com.brareno.PPActivity;
import com.brareno.PPLogoutCallback;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.config.PPOptionConfig;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.task.PPTask;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.member.PPMember;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPFriendApi;
import com.brareno.member.api.PPLogoutApi;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.Contacts;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.api.model.SMSMessage;
import com.brareno.member.dialog.PPProfileAreaDialog;
import com.brareno.member.dialog.PPProfileGenderDialog;
import com.brareno.member.dialog.PPProfileImageDialog;
import com.brareno.member.dialog.PPProfileNicknameDialog;
import com.brareno.member.fragment.PPDashboardFragment;
import com.brareno.member.fragment.login.PPUnregisterFragment;
import com.brareno.member.helper.PPCiHelper;
import com.brareno.member.helper.PPLoginHelper;
import com.brareno.member.model.PPAccount;
import com.brareno.member.model.ProfileType;
import com.brareno.member.util.PPContactsUtil;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see PPMember
 */
public class PPMemberImpl implements PPMember {

	/**
	 * Static and tagged with the PPMember interface class, so log lines from this implementation
	 * carry the interface's tag.
	 */
	private static PPLogger logger = PPLoggerFactory.getLogger(PPMember.class);

	@Override
	public void autoLogin(final Activity activity, final PPCallback<LoginResult> callback) {
		logger.i("autoLogin");

		PPLoginHelper.autoLoginByPmang(activity, callback);
	}

	@Override
	public void login(final Activity activity, final PPCallback<LoginResult> callback) {
		logger.i("login");

		// The login proceeds when the option config allows virtual machines or when the device is
		// not detected as one; otherwise it shows a notice dialog and never calls the callback.
		if (PPOptionConfig.allowVm() || !PPDeviceUtil.isVM()) {
			PPLoginHelper.loginByPmang(activity, callback);

		} else {
			PPDialogUtil.makeConfirmDialog(activity,
				"[비정상 접속 안내]\n정상적인 접근 경로로 접속하세요.",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						logger.d("SampleApp was killed because of 'VM'");
						// Confirming the notice kills the current process, so the login callback
						// is never reached on this path.
						Process.killProcess(Process.myPid());
					}
				});
		}
	}

	@Override
	public void merge(final Activity activity, final PPCallback<PPAccount> callback) {
		logger.i("merge");

		// The merge has three outcomes: no login fails at once, a non-anonymous member fails after
		// a dialog, and only an anonymous member continues to the merge check.
		PPAuth auth = PPAuth.Factory.getInstance();
		if (!auth.isLogin()) {
			// Fails synchronously with API_ERR_CONDITION, carrying that enum constant's code and
			// name.
			callback.onFail(new PPApiException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name()));
			return;
		}

		if (auth.getLoginMember().getAnonymousYn() == YN.N) {
			// The failure is delivered only when the dialog button is clicked, so the caller waits
			// on the user here.
			PPDialogUtil.makeConfirmDialog(activity, activity.getString(R.string.pp_merge_error_already_pmang_loggedin),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onFail(new PPApiException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name()));
					}
				});

		} else {
			PPCiHelper.checkMerge(activity, callback);
		}
	}

	@Override
	public AsyncTask logout(final Activity activity, final PPCallback<Boolean> callback) {
		logger.i("logout");

		// When nobody is logged in, success(true) is reported and null is returned instead of a
		// task, so callers must accept a null AsyncTask.
		if (!PPAuth.Factory.getInstance().isLogin()) {
			logger.d("already logout");

			callback.onSuccess(true);
			return null;
		}

		return PPLogoutApi.requestLogout(new PPLogoutCallback(activity, callback));
	}

	@Override
	public void unregisterAnonymous(final Activity activity, final PPCallback<Boolean> callback) {
		logger.i("unregisterAnonymous");

		if (!PPAuth.Factory.getInstance().isLogin()) {
			logger.d("already logout");

			callback.onSuccess(true);
			return;
		}

		// PPLogoutCallback is subclassed so the device-used flag is cleared before the normal
		// logout success handling runs.
		PPLogoutApi.requestUnregisterAnonymous(new PPLogoutCallback(activity, callback) {
			@Override
			public void onSuccess(Boolean data) {
				PPLoginHelper.setDeviceUsed(false);
				super.onSuccess(data);
			}
		});
	}

	/**
	 * Not part of the PPMember interface; it shows the unregister screen and, on a successful
	 * result, clears the device-used flag before forwarding through PPLogoutCallback.
	 */
	public void unregisterAnonymousConfirm(Activity activity, PPCallback<Boolean> callback) {
		logger.i("unregisterAnonymousConfirm");

		Intent intent = new Intent(activity, PPActivity.class);
		intent.putExtra("content", PPUnregisterFragment.class.getName());
		activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Boolean, Object>(new PPLogoutCallback(activity, callback)) {
			@Override
			public void onSuccess(Object object) {
				PPLoginHelper.setDeviceUsed(false);
				// The activity result arrives as an Object and is cast to Boolean, so the
				// unregister screen must deliver a Boolean.
				onOriginalSuccess((Boolean) object);
			}
		}));
	}

	@Override
	public void certifyValidAccount(Activity activity, String eventCode, final PPCallback<PPAccount> callback) {
		// A cached valid flag skips the check entirely and returns an empty account without using
		// the event code.
		if (PPCiHelper.isValidAccount()) {
			callback.onSuccess(new PPAccount());
			return;
		}

		PPCiHelper.checkAuthInfo(activity, eventCode, true, new PPCallback<PPAccount>(callback) {
			@Override
			public void onSuccess(PPAccount account) {
				// The valid flag is cached only when the returned account reports neither logout
				// nor login; for those two cases the check runs again on the next call.
				if (!account.isLogout() && !account.isLogin()) {
					PPCiHelper.setValidAccount(true);
				}
				super.onSuccess(account);
			}
		});
	}

	@Override
	public void openDashboard(Activity activity, PPCallback<PPAccount> callback) {
		logger.i("openDashboard");

		Intent i = new Intent(activity, PPActivity.class);
		i.putExtra("content", PPDashboardFragment.class.getName());
		// The dashboard result comes back through the registered request code and is cast to
		// PPAccount.
		activity.startActivityForResult(i, PPCallbackManager.registerCallback(new PPCallbackWrapped<PPAccount, Object>(callback) {
			@Override
			public void onSuccess(Object object) {
				onOriginalSuccess((PPAccount) object);
			}

			@Override
			public void onFail(PPException e) {
				// 실패도 원래 콜백에는 성공으로 처리함.
				onOriginalSuccess(new PPAccount());
			}
		}));
	}

	@Override
	public boolean openProfile(Context context, String profileType, PPCallback<Map<String, String>> callback) {
		logger.i("openProfile, profile type %s", profileType);

		if (ProfileType.NICKNAME.name().equalsIgnoreCase(profileType)) {
			updateProfileNickname(context, new PPCallbackWrapped<Map<String, String>, String>(callback) {
				@Override
				public void onSuccess(String profileName) {
					// updateProfileNickname already stores the nickname on the login member; the
					// map key "nickname" is what the caller receives.
					PPAuth.Factory.getInstance().getLoginMember().setNickname(profileName);
					Map<String, String> data = new HashMap<String, String>();
					data.put("nickname", profileName);
					onOriginalSuccess(data);
				}
			});

		} else if (ProfileType.GENDER.name().equalsIgnoreCase(profileType)) {
			updateProfileGender(context, new PPCallbackWrapped<Map<String, String>, String>(callback) {
				@Override
				public void onSuccess(String gender) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("gender", gender);
					onOriginalSuccess(data);
				}
			});

		} else if (ProfileType.IMAGE.name().equalsIgnoreCase(profileType)) {
			updateProfileImage(context, new PPCallbackWrapped<Map<String, String>, String>(callback) {
				@Override
				public void onSuccess(String profileUrl) {
					PPAuth.Factory.getInstance().getLoginMember().setProfileImgUrl(profileUrl);
					Map<String, String> data = new HashMap<String, String>();
					data.put("profile_img_url", profileUrl);
					onOriginalSuccess(data);
				}
			});

		} else if (ProfileType.AREA.name().equalsIgnoreCase(profileType)) {
			updateProfileArea(context, new PPCallbackWrapped<Map<String, String>, MyArea>(callback) {
				@Override
				public void onSuccess(MyArea myArea) {
					Map<String, String> data = new HashMap<String, String>();
					// Serial numbers become decimal strings, so a district serial of 11 is
					// delivered as "11".
					data.put("district_srl", Long.toString(myArea.getDistrictSrl()));
					data.put("district_name", myArea.getDistrictName());
					data.put("county_srl", Long.toString(myArea.getCountySrl()));
					data.put("county_name", myArea.getCountyName());
					onOriginalSuccess(data);
				}
			});

		} else {
			// Any other type, null included, throws instead of reporting through the callback, so
			// the method only returns when a flow was started, and then always returns true.
			throw new PPInitException("invalid profileType.");
		}

		return true;
	}

	/**
	 * The nickname dialog collects the new value; the login member is updated before the caller's
	 * callback gets it.
	 */
	private void updateProfileNickname(final Context context, final PPCallback<String> callback) {
		logger.i("updateProfileNickname");

		new PPProfileNicknameDialog(context,
			new PPCallback<String>(callback) {
				@Override
				public void onSuccess(String profile) {
					PPAuth auth = PPAuth.Factory.getInstance();
					auth.getLoginMember().setNickname(profile);

					super.onSuccess(profile);
				}
			}).show();
	}

	private void updateProfileGender(final Context context, final PPCallback<String> callback) {
		logger.i("updateProfileGender");

		// The dialog fetches the current value first and has no outer callback. On a fetch failure
		// the error dialog is shown, and the caller's callback fails once it is closed.
		PPCallbackDialog<Map<String, String>> dialog = new PPCallbackDialog<Map<String, String>>(context, null) {
			@Override
			public void onSuccess(Map<String, String> data) {
				String gender = data.get("gender");
				new PPProfileGenderDialog(context, gender, callback).show();
			}

			@Override
			public void onFail(PPException e) {
				PPMemberError.showErrorDialog(context, e, callback);
			}
		};
		// The running task is handed to the dialog so the dialog can refer to the request it is
		// waiting on.
		dialog.setTask(PPMemberApi.requestGender(dialog));
	}

	/**
	 * Fetches the list of selectable images first, then shows the image dialog with it and stores
	 * the chosen URL on the login member before forwarding.
	 */
	private void updateProfileImage(final Context context, final PPCallback<String> callback) {
		logger.i("updateProfileImage");

		PPCallbackDialog<List<String>> dialog = new PPCallbackDialog<List<String>>(context, null) {
			@Override
			public void onSuccess(List<String> data) {
				new PPProfileImageDialog(context, data,
					new PPCallback<String>(callback) {
						@Override
						public void onSuccess(String imageUrl) {
							PPAuth.Factory.getInstance().getLoginMember().setProfileImgUrl(imageUrl);

							super.onSuccess(imageUrl);
						}
					}).show();
			}

			@Override
			public void onFail(PPException e) {
				PPMemberError.showErrorDialog(context, e, callback);
			}
		};
		dialog.setTask(PPMemberApi.requestImageList(dialog));
	}

	/**
	 * Fetches the member's current area and opens the area dialog with it; the selected MyArea
	 * goes to the caller unchanged.
	 */
	private void updateProfileArea(final Context context, final PPCallback<MyArea> callback) {
		logger.i("updateProfileArea");

		PPCallbackDialog<MyArea> dialog = new PPCallbackDialog<MyArea>(context, null) {
			@Override
			public void onSuccess(MyArea data) {
				new PPProfileAreaDialog(context, data, callback).show();
			}

			@Override
			public void onFail(PPException e) {
				PPMemberError.showErrorDialog(context, e, callback);
			}
		};
		dialog.setTask(PPMemberApi.requestArea(dialog));
	}

	@Override
	public void getProfile(final PPCallback<ProfileAll> callback) {
		logger.i("getProfile");

		PPMemberApi.requestProfile(callback);
	}

	@Override
	public boolean getProfile(String profileType, final PPCallback<Map<String, String>> callback) {
		logger.i("openProfile, profile type %s", profileType);

		if (ProfileType.NICKNAME.name().equalsIgnoreCase(profileType)) {
			// Nickname and gender use the caller's callback directly, so their maps come straight
			// from the API response.
			PPMemberApi.requestNickname(callback);

		} else if (ProfileType.GENDER.name().equalsIgnoreCase(profileType)) {
			PPMemberApi.requestGender(callback);

		} else if (ProfileType.IMAGE.name().equalsIgnoreCase(profileType)) {
			// The image URL is read from the cached login member, with no request, and the
			// callback runs before this method returns.
			Map<String, String> data = new HashMap<String, String>();
			data.put("profile_img_url", PPAuth.Factory.getInstance().getLoginMember().getProfileImgUrl());
			callback.onSuccess(data);

		} else if (ProfileType.AREA.name().equalsIgnoreCase(profileType)) {
			PPMemberApi.requestArea(new PPCallbackWrapped<Map<String, String>, MyArea>(callback) {
				@Override
				public void onSuccess(MyArea myArea) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("district_srl", Long.toString(myArea.getDistrictSrl()));
					data.put("district_name", myArea.getDistrictName());
					data.put("county_srl", Long.toString(myArea.getCountySrl()));
					data.put("county_name", myArea.getCountyName());
					onOriginalSuccess(data);
				}
			});

		} else {
			throw new PPInitException("invalid profileType.");
		}

		return true;
	}

	@Override
	public AsyncTask exportContacts(Context context, PPCallback<Long> callback) {
		// The public overload forces the export, so the contact-change check in the worker cannot
		// cancel it on the force flag alone.
		return exportContacts(context, true, callback);
	}

	public AsyncTask exportContacts(final Context context, final boolean force, final PPCallback<Long> callback) {
		logger.i("exportContacts");

		// Compression happens in the background task; its success hands the encoded string to the
		// upload request, which reports the uploaded count to the original callback through
		// mOriginal.
		PPCallback<String> wrapCallback = new PPCallbackWrapped<Long, String>(callback) {
			@Override
			public void onSuccess(String contactsCompress) {
				PPFriendApi.requestContactsExport(contactsCompress, mOriginal);
			}
		};

		return new PPTask<Context, String>(wrapCallback) {
			@Override
			protected String doWork(Context context) throws PPException {
				// Runs off the main thread: reads device contacts, and only if the change check
				// passes serialises them to JSON, compresses the UTF-8 bytes and Base64-encodes
				// them without line breaks.
				Contacts contacts = PPContactsUtil.getContacts(context);
				if (PPContactsUtil.checkContactsChange(contacts, force)) {
					String contactsJson = PPGsonManager.getInstance().toJson(contacts);
					logger.e("contactsJson : " + contactsJson.length());
					try {
						byte[] compress = PPStreamUtil.compress(contactsJson.getBytes("UTF-8"));
						logger.e("contactsCompress : " + Base64.encodeToString(compress, Base64.NO_WRAP).length());
						return Base64.encodeToString(compress, Base64.NO_WRAP);

					} catch (IOException e) {
						// A compression IOException is only printed, and the method falls through
						// to return null, the same value as when no change is found.
						e.printStackTrace();
					}

				}
				return null;
			}
		}.execute(context);
	}

	@Override
	public void checkDeviceContacts(final Activity activity, final PPCallback<Boolean> callback) {
		logger.i("checkDeviceContact");

		final PPAuth auth = PPAuth.Factory.getInstance();
		if (!auth.getLoginResult().isContactRequirePhoneAuthConfirm()) {
			callback.onSuccess(false);

		} else {
			PPFriendApi.requestContactsFriendsUse(new PPCallback<Boolean>(callback) {
				@Override
				public void onSuccess(final Boolean isRegister) {
					if (!isRegister) {
						super.onSuccess(false);
						return;
					}

					PPDialogUtil.makeConfirmWithCancelDialog(activity,
						activity.getString(R.string.pp_phone_changed_find_friend_by_contact), R.string.pp_btn_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								// Only the positive button counts as consent; the negative button
								// and any other dismissal button send false to the register
								// request.
								final boolean isConfirm = (DialogInterface.BUTTON_POSITIVE == which);

								PPFriendApi.requestContactsRegister(isConfirm,
									new PPCallback<Boolean>(callback) {
										@Override
										public void onSuccess(final Boolean isRegistered) {
											// Clearing the flag after the register request
											// succeeds means later calls in this login return
											// false without asking again.
											auth.getLoginResult().setContactRequirePhoneAuthConfirm(false);

											if (isConfirm) {
												// On consent, the contacts are exported with force
												// on, and the caller receives the register result
												// only after the upload succeeds.
												PPMemberImpl.this.exportContacts(activity,
													new PPCallbackWrapped<Boolean, Long>(callback) {
														@Override
														public void onSuccess(Long result) {
															onOriginalSuccess(isRegistered);
														}
													});

											} else {
												super.onSuccess(false);
											}
										}
									});

							}
						});
				}
			});
		}
	}

	@Override
	public void shareInvitation(final Activity activity, boolean isReview, PPCallback<Void> callback) {
		logger.i("shareInvitation, isReview : %b", isReview);

		// The first argument is always false here; the fetched invitation text becomes the body of
		// a plain-text share chooser.
		PPFriendApi.requestContactsInvitationMessage(false, isReview,
			new PPCallbackWrapped<Void, SMSMessage>(callback) {

				@Override
				public void onSuccess(SMSMessage smsMessage) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.pp_friend_invite));
					shareIntent.putExtra(Intent.EXTRA_TEXT, smsMessage.getMessage());
					Intent chooser = Intent.createChooser(shareIntent, activity.getString(R.string.pp_btn_share));
					// A failure reported for the chooser result is turned into success with null,
					// so the caller is not failed when the share screen reports failure.
					activity.startActivityForResult(chooser, PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(mOriginal) {
						@Override
						public void onFail(PPException e) {
							super.onOriginalSuccess(null);
						}
					}));
				}
			});
	}
}

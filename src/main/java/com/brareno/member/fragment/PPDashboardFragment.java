package com.brareno.member.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.Contact;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPImageUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.PPMember;
import com.brareno.member.api.PPFriendApi;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.AppPublisher;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.model.Member;
import com.brareno.member.api.model.OAuthProviderResult;
import com.brareno.member.api.model.SnsSsoResult;
import com.brareno.member.dialog.PPProfilePhoneDialog;
import com.brareno.member.internal.PPMemberImpl;
import com.brareno.member.model.PPAccount;
import com.brareno.network.api.model.YN;

import java.util.Locale;
import java.util.Map;

/**
 * The task result is a map read under the keys "memberInfo", "friendsCheck" and "publisher". A
 * missing key only skips the part of the screen it feeds.
 */
public class PPDashboardFragment extends PPTaskFragment<Map<String, Object>> {
    /**
     * onSuccess casts this to PPAuthImpl to store the refreshed member, so the factory must return
     * that implementation.
     */
    private PPAuth auth = PPAuth.Factory.getInstance();

    /**
     * These views are bound in onViewCreated and reused by setContacts, setFindPw and the async
     * callbacks, so those must not run before binding.
     */
    private LinearLayout llFriend;
    private LinearLayout llPhone;
    private TextView tvPhone;
    private Button btnFriendsAllDelete;
    private TextView tvFriendsContacts;
    private Button btnFriendsContacts;
    private Button btnFriendsGameDelete;
    private Button btnFriendsRefresh;
    private TextView tvFriendsRefresh;
    private Button btnFindPw;

    @Override
    protected String getTitle() {
        return getString(R.string.pp_dashboard);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_dashboard;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        // A single request loads the friend check, the member info and the publisher. The outcome
        // arrives in onSuccess or in the base failure handler.
        return PPMemberApi.requestFriendCheckAndMemberInfoAndPublisher(ppCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llFriend = (LinearLayout) view.findViewById(R.id.pp_ll_friend);
        llPhone = (LinearLayout) view.findViewById(R.id.pp_ll_phone);
        tvPhone = (TextView) view.findViewById(R.id.pp_tv_phone);
        btnFriendsAllDelete = (Button) view.findViewById(R.id.pp_btn_friends_all_delete);
        tvFriendsContacts = (TextView) view.findViewById(R.id.pp_tv_friends_contacts);
        btnFriendsContacts = (Button) view.findViewById(R.id.pp_btn_friends_contacts);
        btnFriendsGameDelete = (Button) view.findViewById(R.id.pp_btn_friends_game_delete);
        btnFriendsRefresh = (Button) view.findViewById(R.id.pp_btn_friends_refresh);
        tvFriendsRefresh = (TextView) view.findViewById(R.id.pp_tv_friends_refresh);
        btnFindPw = (Button) view.findViewById(R.id.pp_btn_find_pw);

        // setProfile and setUserTypeView dereference the login member without a null check, so
        // with no member the screen closes before either runs.
        if (auth.getLoginMember() == null) {
            finish();
            return;
        }

        setProfile(view);
        setUserTypeView(view);
        setVersion(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onTaskLoad();
    }

    @Override
    protected void onSuccess(Map<String, Object> result) {
        // Without a member the whole result is ignored, including any friend check and publisher
        // that did arrive.
        Member member = ((Member) result.get("memberInfo"));
        if (member == null) {
            return;
        }
        ((PPAuthImpl) auth).setLoginMember(member);

        // setProfile and setUserTypeView reread the member just stored, and running
        // setUserTypeView again replaces the earlier click listeners rather than adding to them.
        setProfile(getView());
        setUserTypeView(getView());
        FriendsCheck friendsCheck = (FriendsCheck) result.get("friendsCheck");
        // The friend section stays as the layout leaves it unless both the friend check and the
        // member's contact are present.
        if (friendsCheck != null && member.getContact() != null) {
            setContacts(friendsCheck, member.getContact());
        }
        AppPublisher publisher = (AppPublisher) result.get("publisher");

        if (publisher != null) {
            setPublisher(getView(), publisher);
            setCopyright(getView(), publisher);
        }
    }

    /**
     * Anonymous members see their numeric member ID under a "member number" label, and everyone
     * else sees their email. For example, ID 12345 is printed with %d in the default locale, so
     * some locales may show different digit characters.
     */
    private void setProfile(View root) {
        Member member = auth.getLoginMember();

        ImageView image = (ImageView) root.findViewById(R.id.pp_image);
        PPImageUtil.displayImageUserRectangle(context, member.getProfileImgUrl(), image);
        TextView tvId = (TextView) root.findViewById(R.id.pp_tv_id);
        if (member.getAnonymousYn() == YN.Y) {
            TextView tvIdGuide = (TextView) root.findViewById(R.id.pp_tv_id_guide);
            tvIdGuide.setText(R.string.pp_member_number);
            tvId.setText(String.format(Locale.getDefault(), "%d", member.getMemberId()));
        } else {
            tvId.setText(member.getEmail());
        }

        TextView tvName = (TextView) root.findViewById(R.id.pp_tv_nickname);
        tvName.setText(member.getNickname());
    }

    /**
     * Anonymous members get a visible login (merge) button and guide, and the logout button is
     * relabelled and rewired to unregister. Registered members get a logout button that first asks
     * the server which SSO provider they used, then picks the confirmation message from the
     * answer.
     */
    private void setUserTypeView(View view) {
        if (auth.getLoginMember().getAnonymousYn() == YN.Y) {
            Button btn = (Button) view.findViewById(R.id.pp_btn_login);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only success is handled here. The merged account goes back to the caller as
                    // the "value" extra, and the screen closes.
                    PPMember.Factory.getInstance().merge(getActivity(), new PPCallback<PPAccount>() {
                        @Override
                        public void onSuccess(PPAccount account) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("value", account));
                            finish();
                        }
                    });
                }
            });

            View tvGuide = view.findViewById(R.id.pp_tv_login_guide);
            tvGuide.setVisibility(View.VISIBLE);

            Button btnLogout = (Button) view.findViewById(R.id.pp_btn_logout);
            btnLogout.setText(R.string.pp_dashboard_unregister);
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PPMemberImpl) PPMember.Factory.getInstance()).unregisterAnonymousConfirm(getActivity(), new PPCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // Unregistering reports the same kind of result as a completed logout
                            // in onLogout: a PPAccount built with true.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("value", new PPAccount(true)));
                            finish();
                        }
                    });
                }
            });
        } else {
            Button btn = (Button) view.findViewById(R.id.pp_btn_logout);
            btn.setText(R.string.pp_logout);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog must exist before the request, because it is the callback passed
                    // to requestProviderBySSO. setTask then attaches the running task to it.
                    PPCallbackDialog<OAuthProviderResult> dialog = new PPCallbackDialog<OAuthProviderResult>(context, null) {
                        @Override
                        public void onSuccess(OAuthProviderResult value) {
                            // Only an explicit "N" counts as non-SSO. For example, sso_yn "Y" or
                            // null with provider "kakao" gives the left-aligned message, while
                            // provider "google", or "kakao" with "N", gives the centered message
                            // that includes the nickname.
                            if (!"N".equals(value.getSso_yn()) && "kakao".equals(value.getProvider())) {
                                // The first argument is the gravity of the message text, and
                                // the two branches pass different values.
                                onLogout(Gravity.LEFT, getString(R.string.pp_dashboard_logout_trot_confirm));
                            } else {
                                onLogout(Gravity.CENTER, getString(R.string.pp_dashboard_logout_confirm, auth.getLoginMember().getNickname()));
                            }
                        }

                        @Override
                        public void onFail(PPException exception) {
                            // Failures are passed to the fragment's own onFail, not handled by the
                            // dialog.
                            PPDashboardFragment.this.onFail(exception);
                        }
                    };
                    dialog.setTask(PPLoginSnsApi.requestProviderBySSO(dialog));
                }
            });
        }
    }

    /**
     * Anonymous members are left unchanged. SSO accounts that cannot disconnect have the button
     * hidden. A non-empty registration path leaves the button as the layout set it. Only the
     * remaining members get a visible button that opens the find-password page.
     */
    private void setFindPw(final SnsSsoResult snsSsoResult) {
        final Member loginMember = auth.getLoginMember();
        if (loginMember.getAnonymousYn() == YN.Y) {
            return;
        }

        if (snsSsoResult.getSsoYn() == YN.Y && !snsSsoResult.getIsAbleToDisconnect()) {
            btnFindPw.setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(loginMember.getRegPath())) {
            return;
        }
        btnFindPw.setVisibility(View.VISIBLE);
        btnFindPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL gets the app marker and the default locale, for example
                // "?from=ppsdk&lang=ko_KR" for Korean in Korea.
                PPWebUtil.openUrlView(context, getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang=" + Locale.getDefault().toString());
            }
        });


    }

    /**
     * Can run again after a change: the delete and restore callbacks update the flags on the same
     * FriendsCheck and call it again, so the contact row text, labels and listeners follow the
     * current state.
     */
    private void setContacts(final FriendsCheck check, final Contact contact) {
        llFriend.setVisibility(View.VISIBLE);

        // The phone row appears only when the contact has a number. The phone dialog's result
        // updates only the shown text.
        if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
            llPhone.setVisibility(View.VISIBLE);
            llPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PPProfilePhoneDialog(context, new PPCallback<String>() {
                        @Override
                        public void onSuccess(String phone) {
                            tvPhone.setText(phone);
                        }
                    }).show();
                }
            });
            tvPhone.setText(contact.getPhoneNumber());
        }

        // Enabled states follow the flags: all-delete if either kind of friend exists, game delete
        // for game friends, and refresh for contact friends. The callbacks below also set them
        // directly before or without re-running this method.
        btnFriendsAllDelete.setEnabled(check.isExistContactFriends() || check.isExistPpFriends());
        btnFriendsAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_refresh_all_message), R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the negative button cancels. Any other button goes ahead with the
                        // request.
                        if (DialogInterface.BUTTON_NEGATIVE == i) {
                            return;
                        }

                        PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(context, null) {
                            @Override
                            public void onSuccess(Boolean value) {
                                // Every control is disabled. Both flags are cleared, and the
                                // re-run switches the contact row to its recovery/add form.
                                btnFriendsAllDelete.setEnabled(false);
                                btnFriendsGameDelete.setEnabled(false);
                                btnFriendsRefresh.setEnabled(false);

                                check.setExistContactFriends(false);
                                check.setExistPpFriends(false);
                                setContacts(check, contact);
                            }

                            @Override
                            public void onFail(PPException exception) {
                                PPDashboardFragment.this.onFail(exception);
                            }
                        };
                        // The argument pairs used in this class are (true, true) for all friends,
                        // (false, true) for contact friends and (true, false) for game friends.
                        dialog.setTask(PPFriendApi.requestFriendsDelete(true, true, dialog));
                    }
                });
            }
        });

        if (check.isExistContactFriends()) {
            tvFriendsContacts.setText(R.string.pp_friends_contact_delete);
            btnFriendsContacts.setText(R.string.pp_btn_delete);
            btnFriendsContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_contact_delete_message), R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (DialogInterface.BUTTON_NEGATIVE == i) {
                                return;
                            }

                            PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(context, null) {
                                @Override
                                public void onSuccess(Boolean value) {
                                    // Whether game delete is still enabled decides whether
                                    // all-delete stays on, so game friends that remain keep it
                                    // enabled.
                                    if (!btnFriendsGameDelete.isEnabled()) {
                                        btnFriendsAllDelete.setEnabled(false);
                                    }

                                    btnFriendsRefresh.setEnabled(false);

                                    check.setExistContactFriends(false);
                                    setContacts(check, contact);
                                }

                                @Override
                                public void onFail(PPException exception) {
                                    PPDashboardFragment.this.onFail(exception);
                                }
                            };
                            dialog.setTask(PPFriendApi.requestFriendsDelete(false, true, dialog));
                        }
                    });
                }
            });
        } else {
            tvFriendsContacts.setText(R.string.pp_friends_contact_recovery);
            btnFriendsContacts.setText(R.string.pp_btn_add);
            btnFriendsContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_contact_recovery_message), R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (DialogInterface.BUTTON_NEGATIVE == i) {
                                return;
                            }

                            PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(context, null) {
                                @Override
                                public void onSuccess(Boolean value) {
                                    // After a restore the contact row switches back to its delete
                                    // form, and the device contacts are exported again right away.
                                    btnFriendsAllDelete.setEnabled(true);
                                    btnFriendsRefresh.setEnabled(true);

                                    check.setExistContactFriends(true);
                                    setContacts(check, contact);

                                    exportContacts();
                                }

                                @Override
                                public void onFail(PPException exception) {
                                    PPDashboardFragment.this.onFail(exception);
                                }
                            };
                            dialog.setTask(PPFriendApi.requestFriendsRestore(dialog));
                        }
                    });
                }
            });
        }

        btnFriendsGameDelete.setEnabled(check.isExistPpFriends());
        btnFriendsGameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_game_delete_message), R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (DialogInterface.BUTTON_NEGATIVE == i) {
                            return;
                        }

                        PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(context, null) {
                            @Override
                            public void onSuccess(Boolean value) {
                                // All-delete stays enabled only if contact friends remain. This
                                // path does not call setContacts, so the contact row is left as it
                                // was.
                                if (!check.isExistContactFriends()) {
                                    btnFriendsAllDelete.setEnabled(false);
                                }
                                btnFriendsGameDelete.setEnabled(false);
                                btnFriendsRefresh.setEnabled(false);
                                // Cleared so a later re-run of setContacts keeps game delete off.
                                check.setExistPpFriends(false);
                            }

                            @Override
                            public void onFail(PPException exception) {
                                PPDashboardFragment.this.onFail(exception);
                            }
                        };
                        dialog.setTask(PPFriendApi.requestFriendsDelete(true, false, dialog));
                    }
                });
            }
        });

        // Refresh has meaning only while contact friends exist, because it re-exports the device
        // contacts.
        btnFriendsRefresh.setEnabled(check.isExistContactFriends());

        // The last refresh time is shown as year-month-day and 24-hour hour:minute. With no
        // refresh time, the label keeps its layout text.
        if (contact.getRefreshDt() != null) {
            tvFriendsRefresh.setText(getString(R.string.pp_friends_refresh_recent_date,
                    DateFormat.format("yyyy-MM-dd HH:mm", contact.getRefreshDt().getTime())));
        }
        btnFriendsRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportContacts();
            }
        });
    }

    private void setVersion(View root) {
        TextView tvVersion = (TextView) root.findViewById(R.id.pp_tv_version);
        tvVersion.setText(PPBase.Factory.getInstance().getSdkVersion());
    }

    /**
     * Locale.equals matches only ko_KR and plain ko exactly, so other Korean regions or variants
     * do not show the publisher row or its company link.
     */
    private void setPublisher(View root, final AppPublisher appPublisher) {
        // 기본 로케일이 한국어일 경우에만 publisher 정보를 보여준다
        if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
            root.findViewById(R.id.pp_ll_publisher).setVisibility(View.VISIBLE);
            TextView tvPublisher = (TextView) root.findViewById(R.id.pp_tv_publisher);
            tvPublisher.setText(appPublisher.getPublisherInfo());
            root.findViewById(R.id.pp_tv_publisher_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PPWebUtil.openUrlView(context, appPublisher.getCompanyInfoLinkUrl());
                }
            });
        }
    }

    private void setCopyright(View root, final AppPublisher appPublisher) {
        TextView tvCopyRight = (TextView) root.findViewById(R.id.pp_tv_copyright);
        tvCopyRight.setText(appPublisher.getCopyRight());
    }

    /**
     * The export runs only after READ_CONTACTS is granted. On success the refresh label shows the
     * "recent" string in place of a date, and the returned Long is not used.
     */
    private void exportContacts() {
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        PPPermissionManager.grantPermissions(getActivity(), permissions, false, "", new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                PPCallbackDialog<Long> dialog = new PPCallbackDialog<Long>(context, null) {
                    @Override
                    public void onSuccess(Long value) {
                        tvFriendsRefresh.setText(getString(R.string.pp_friends_refresh_recent_date, getString(R.string.pp_friends_refresh_recent)));
                    }

                    @Override
                    public void onFail(PPException exception) {
                        PPDashboardFragment.this.onFail(exception);
                    }
                };
                dialog.setTask(PPMember.Factory.getInstance().exportContacts(context, dialog));
            }
        });
    }

    /**
     * The gravity aligns the message text, and the positive button is labelled as logout. On a
     * successful logout the caller gets a PPAccount built with true, and the screen closes.
     */
    private void onLogout(int messageGravity, String msg) {
        PPDialogUtil.makeConfirmWithCancelDialog(context, 0, msg, messageGravity, R.string.pp_logout, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (DialogInterface.BUTTON_NEGATIVE == i) {
                    return;
                }

                PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(context, null) {
                    @Override
                    public void onSuccess(Boolean value) {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("value", new PPAccount(true)));
                        finish();
                    }

                    @Override
                    public void onFail(PPException exception) {
                        PPDashboardFragment.this.onFail(exception);
                    }
                };
                dialog.setTask(PPMember.Factory.getInstance().logout(getActivity(), dialog));
            }
        });
    }

    /**
     * The base class is asked to show a close button on this screen.
     */
    @Override
    public boolean isCloseButtonVisible() {
        return true;
    }

}

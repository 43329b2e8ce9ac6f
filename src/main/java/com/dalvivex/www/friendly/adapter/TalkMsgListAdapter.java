/*
 * Renders a Hyphenate chat conversation (a list of EMMessage) as list rows and wires the actions
 * each row offers. getItemViewType splits messages into received rows (left, peer avatar) and all
 * others (right, own avatar with send status). getView inflates a new row on each call and fills
 * its frame with one content view, chosen by message type and, for text messages, by the "type"
 * string attribute: a personal card, an activity, a supply, a community card or plain text.
 * Long-pressing any of these cards copies its fields into the shared forwardInfo and shows the
 * forward dialog built once in the constructor. Resending a failed message runs on a three-thread
 * pool and posts to a Handler whose only job is to call notifyDataSetChanged, so the rebuilt rows
 * show the new status.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.CommunityDesActivity;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.ShowImageUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TalkMsgListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so changes the caller makes to it appear after the
     * next notifyDataSetChanged.
     */
    private List<EMMessage> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Each holder field is overwritten whenever getView binds a row, so it only ever points at the
     * most recently bound row; listeners capture locals and the message, not these fields.
     */
    private ViewHolderTalkLeft holderTalkLeft;
    private ViewHolderTalkRight holderTalkRight;
    private ViewHolderTalkText holderText;
    private ViewHolderTalkVoice holderVoice;
    private ViewHolderTalkActSupply holderActSupply;
    private ViewHolderTalkCard holderCard;
    /**
     * photo and userId describe the conversation peer: photo is drawn as the avatar of every
     * received row, and userId is what a tap on that avatar passes to the profile screen.
     */
    private String photo, userId;
    /**
     * dialog is created once in the constructor and shared by the long-press handler of every card
     * row.
     */
    private Dialog dialog,dialogVoice;
    /**
     * A single instance shared by all rows: each long press overwrites title, id, time, address,
     * pic and type before showing the dialog, so Forward always sends the card that was
     * long-pressed last.
     */
    private ForwardInfo forwardInfo;
    /**
     * Intents are created once and reused for every launch, so extras put on them persist between
     * clicks; each handler therefore re-puts the keys it relies on, e.g. every long press sets
     * "isAct" again.
     */
    private Intent intentPBClubSec,intentTaDes,intentClubDes,intentAccSec,intentAllSec;
    private String TAG = "talkInfoAdapter";
    /**
     * Three worker threads keep resend calls off the thread that draws the list.
     */
    private ExecutorService executorService;
    private ViewHolderImage holderImage;

    /**
     * Must run on a thread with a Looper, because the handler field is initialised here with the
     * no-argument Handler constructor, which binds it to the current thread's Looper.
     */
    public TalkMsgListAdapter(List<EMMessage> mList, Context mContext, String photo, String userId) {
        this.mList = mList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.photo = photo;
        this.userId = userId;
        forwardInfo = new ForwardInfo();
        // Built from an action string rather than a class, so the target activity is resolved by
        // intent filter when the intent is started.
        intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        intentPBClubSec.putExtra("isAct", false);
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        intentTaDes = new Intent(mContext,BookTaDescribeListActivity.class);
        intentClubDes = new Intent(mContext,CommunityDesActivity.class);
        intentAccSec = new Intent(".friendly.activity.AccSecActivity");
        // Any type other than 0 takes the forward branch of setupDialog, which assigns the dialog
        // field that the long-press handlers show.
        setupDialog(-1);
        executorService = Executors.newFixedThreadPool(3);
    }

    @Override
    public int getCount() {
        // A null list is reported as an empty one.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public EMMessage getItem(int position) {
        // No bounds check: position must be in 0..getCount()-1, and a null list throws here.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes for every row when a message is inserted above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        // RECEIVE maps to 0 (left row); every other direction maps to 1 (right row). Values must
        // stay below getViewTypeCount().
        return message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two distinct values getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = mList.get(position);
        final EMMessage message1 = message;
        View view;

        if (getItemViewType(position) == 1) {
            // A fresh row is inflated on every call, so the frame starts empty and ends up holding
            // exactly one content view added below.
            view = mInflater.inflate(R.layout.item_talk_right, parent, false);
            holderTalkRight = new ViewHolderTalkRight(view);
            MyLog.i(TAG, "position right " + message.status());
            // A message still being created or sent shows the spinner; any other status hides it
            // and then decides the fail icon.
            if (message.status() == EMMessage.Status.INPROGRESS ||
                    message.status() == EMMessage.Status.CREATE) {
                holderTalkRight.progressBar.setVisibility(View.VISIBLE);
            } else {
                holderTalkRight.progressBar.setVisibility(View.GONE);
                if (message.status() == EMMessage.Status.FAIL) {
                    holderTalkRight.failS.setVisibility(View.VISIBLE);
                    // resend the failed message in the background
                    holderTalkRight.failS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback is set before sendMessage so this send's result
                                    // reaches it; success and error both post to the handler, so
                                    // notifyDataSetChanged runs on the handler's thread and the
                                    // row is rebuilt with the new status.
                                    message1.setMessageStatusCallback(new EMCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            handler.sendEmptyMessage(0);
                                            MyLog.i(TAG,"position right onSuccess");
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            MyLog.i(TAG,"position right onError");
                                            handler.sendEmptyMessage(0);
                                        }

                                        @Override
                                        public void onProgress(int i, String s) {
                                            // Progress is only logged; the row is not refreshed
                                            // until success or error.
                                            MyLog.i(TAG,"position right onProgress" + i + " " + s);
                                        }
                                    });
                                    EMClient.getInstance().chatManager().sendMessage(message1);
                                }
                            });
                        }
                    });
                } else {
                    holderTalkRight.failS.setVisibility(View.GONE);
                }
            }

            // Sent rows always show the signed-in user's picture, read from shared preferences
            // with an empty default when the key is missing.
            UrlPathUtils.toSetLogoOrPic(holderTalkRight.avatar, ApplicationUtils.sharedPreferences.getString("user_photo_url", ""));

            // A time header shows on the first row, and on any later row whose time is not close
            // enough to the previous message's time per DateUtils.isCloseEnough; e.g. three
            // messages sent in one quick burst show a single header above the first.
            if (holderTalkRight.time != null) {
                if (position == 0) {
                    holderTalkRight.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                    holderTalkRight.time.setVisibility(View.VISIBLE);
                } else {
                    EMMessage prevMessage = getItem(position - 1);
                    // The previous message can be of either direction, so headers are grouped
                    // across both sides of the conversation.
                    if (prevMessage == null || !DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                        holderTalkRight.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                        holderTalkRight.time.setVisibility(View.VISIBLE);
                    } else {
                        holderTalkRight.time.setVisibility(View.GONE);
                    }

                }
            }

            if (message.getType() == EMMessage.Type.TXT) {
                String type = new String();
                try {
                    // A missing attribute yields "txt", which matches none of the card types below
                    // and so renders as plain text.
                    type = message.getStringAttribute("type", "txt");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    // Comparisons are exact and case-sensitive; any other value falls through to
                    // the plain-text branch.
                    if (type.equals("friend")) {
                        // Inflated without a parent, so the card gets the frame's default layout
                        // params when it is added.
                        View view_card = mInflater.inflate(R.layout.item_talk_card, null);
                        holderCard = new ViewHolderTalkCard(view_card);
                        holderTalkRight.frame.addView(view_card);


                        holderCard.job.setVisibility(View.VISIBLE);
                        // For a personal card the job line carries the "time" attribute, and the
                        // second line carries the address only when the address is non-empty.
                        holderCard.category.setText("个人名片");
                        holderCard.name.setText(message.getStringAttribute("title"));
                        holderCard.job.setText(message.getStringAttribute("time"));
                        if (TextUtils.isEmpty(message.getStringAttribute("address"))) {
                            holderCard.jobD.setVisibility(View.GONE);
                        } else {
                            holderCard.jobD.setVisibility(View.VISIBLE);
                            holderCard.jobD.setText(message.getStringAttribute("address"));
                        }
                        UrlPathUtils.toSetLogoOrPic(holderCard.avatar, message.getStringAttribute("pic"));
                        // Tapping the card opens the profile screen for the id stored in the
                        // message attributes.
                        holderTalkRight.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    intentTaDes.putExtra("userId", message.getStringAttribute("id"));
                                    mContext.startActivity(intentTaDes);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Returning true consumes the long press, so the tap listener on the same
                        // frame does not also fire.
                        holderTalkRight.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                intentPBClubSec.putExtra("isAct", false);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("friend");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });
                    } else if (type.equals("act")) {
                        // Activities and supplies share one layout; only the title prefix and the
                        // click targets tell them apart.
                        View view_actSupply = mInflater.inflate(R.layout.item_talk_act_supply, null);
                        holderActSupply = new ViewHolderTalkActSupply(view_actSupply);
                        holderTalkRight.frame.addView(view_actSupply);

                        holderActSupply.theme.setText("【活动】标题：" + message.getStringAttribute("title"));
                        holderActSupply.time.setText("时间：" + message.getStringAttribute("time"));
                        holderActSupply.address.setText("地点：" + message.getStringAttribute("address"));
                        UrlPathUtils.toSetLogoOrPic(holderActSupply.avatar, message.getStringAttribute("pic"));
                        holderTalkRight.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens the activity screen with the card's id as "actId".
                                    intentAllSec.putExtra("currentFrag", 770);
                                    intentAllSec.putExtra("actId", message.getStringAttribute("id"));
                                    mContext.startActivity(intentAllSec);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holderTalkRight.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Only activity cards set "isAct" to true; every other long press
                                // resets it to false, because the intent is shared.
                                intentPBClubSec.putExtra("isAct", true);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("act");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });

                    } else if (type.equals("supply")) {
                        View view_actSupply = mInflater.inflate(R.layout.item_talk_act_supply, null);
                        holderActSupply = new ViewHolderTalkActSupply(view_actSupply);
                        holderTalkRight.frame.addView(view_actSupply);

                        holderActSupply.theme.setText("【供求】标题：" + message.getStringAttribute("title"));
                        holderActSupply.time.setText("时间：" + message.getStringAttribute("time"));
                        holderActSupply.address.setText("地点：" + message.getStringAttribute("address"));
                        UrlPathUtils.toSetLogoOrPic(holderActSupply.avatar, message.getStringAttribute("pic"));
                        holderTalkRight.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Supply cards pass both the title and the id to the detail
                                    // screen.
                                    intentAccSec.putExtra("currentFrag", 1536);
                                    intentAccSec.putExtra("paramName", message.getStringAttribute("title"));
                                    intentAccSec.putExtra("supplyId",message.getStringAttribute("id"));
                                    mContext.startActivity(intentAccSec);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holderTalkRight.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                intentPBClubSec.putExtra("isAct", false);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("supply");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });

                    } else if (type.equals("community")) {
                        View view_card = mInflater.inflate(R.layout.item_talk_card, null);
                        holderCard = new ViewHolderTalkCard(view_card);
                        holderTalkRight.frame.addView(view_card);

                        // Community cards hide the second line, and set the job line only when an
                        // address is present; otherwise it keeps the text from the layout.
                        holderCard.jobD.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(message.getStringAttribute("address"))) {
                            holderCard.job.setText(message.getStringAttribute("address"));
                        }
                        holderCard.category.setText("商会名片");
                        holderCard.name.setText(message.getStringAttribute("title"));
                        UrlPathUtils.toSetLogoOrPic(holderCard.avatar, message.getStringAttribute("pic"));
                        holderTalkRight.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens the community detail screen for the id stored in the
                                    // message attributes.
                                    intentClubDes.putExtra("communityId", message.getStringAttribute("id"));
                                    mContext.startActivity(intentClubDes);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holderTalkRight.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                intentPBClubSec.putExtra("isAct", false);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("community");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });
                    } else {
                        // Plain text, also used when "type" is absent or unrecognised.
                        View view_text = mInflater.inflate(R.layout.item_talk_text, null);
                        holderText = new ViewHolderTalkText(view_text);

                        // The cast holds because this branch is reached only for TXT messages.
                        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                        // EaseSmileUtils turns the body text into a Spannable, which is set with
                        // the SPANNABLE buffer type so its spans are kept.
                        Spannable span = EaseSmileUtils.getSmiledText(mContext, txtBody.getMessage());
                        holderText.textMsg.setText(span, TextView.BufferType.SPANNABLE);
                        holderTalkRight.frame.addView(view_text);
                    }
                } catch (HyphenateException e) {
                    // Any attribute read that throws ends the branch early, so a card view may
                    // already be in the frame with only some of its fields set.
                    e.printStackTrace();
                }
            } else if (message.getType() == EMMessage.Type.VOICE) {
                View view_voice = mInflater.inflate(R.layout.item_talk_voice, null);
                holderVoice = new ViewHolderTalkVoice(view_voice);

                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
                // The play listener receives this adapter and mContext cast to Activity, so a
                // voice row throws ClassCastException unless the adapter was built with an
                // Activity.
                final EaseChatRowVoicePlayClickListener voicePlayClickListener = new EaseChatRowVoicePlayClickListener(message,
                        holderVoice.imageView, null, this, (Activity) mContext);
                // Replaces the global EaseUI settings provider each time a voice row is bound; the
                // provider answers false to notification, sound, vibration and speaker.
                EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
                    @Override
                    public boolean isMsgNotifyAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isMsgSoundAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isMsgVibrateAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isSpeakerOpened() {
                        return false;
                    }
                });
                // Length is shown with a double-quote-style suffix, e.g. a length of 7 becomes
                // 7''.
                holderVoice.length.setText(voiceBody.getLength() + "''");
                holderVoice.voiceMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isPlaying is static and reflects any voice clip. A tap while another
                        // clip is playing stops the listener that is currently playing instead
                        // of starting this clip.
                        if (EaseChatRowVoicePlayClickListener.isPlaying) {
                            EaseChatRowVoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        } else {
                            voicePlayClickListener.playVoice(voiceBody.getLocalUrl());
                        }
                    }
                });
                holderTalkRight.frame.addView(view_voice);
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                View view_image = mInflater.inflate(R.layout.item_chat_image, null);
                holderImage = new ViewHolderImage(view_image);
                holderTalkRight.frame.addView(view_image);
                // Displaying the image is left to ShowImageUtils, given the context, the message
                // and the target ImageView.
                new ShowImageUtils(mContext, message,holderImage.img).onSetUpView();
            }
        } else {
            view = mInflater.inflate(R.layout.item_talk_left, parent, false);
            holderTalkLeft = new ViewHolderTalkLeft(view);
            // Received rows always show the peer photo passed to the constructor, not a
            // per-message picture.
            UrlPathUtils.toSetLogoOrPic(holderTalkLeft.avatar, photo);
            holderTalkLeft.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps open the profile of the conversation peer, using the userId passed to
                    // the constructor.
                    intentTaDes.putExtra("userId", userId);
                    mContext.startActivity(intentTaDes);
                }
            });


            if (holderTalkLeft.time != null) {
                if (position == 0) {
                    holderTalkLeft.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                    holderTalkLeft.time.setVisibility(View.VISIBLE);
                } else {
                    EMMessage prevMessage = getItem(position - 1);
                    if (prevMessage == null || !DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                        holderTalkLeft.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                        holderTalkLeft.time.setVisibility(View.VISIBLE);
                    } else {
                        holderTalkLeft.time.setVisibility(View.GONE);
                    }

                }
            }
            if (message.getType() == EMMessage.Type.TXT) {
                String type = new String();
                try {
                    // No default here: if the lookup throws, type keeps its initial value, which
                    // matches no card type, so the message renders as plain text.
                    type = message.getStringAttribute("type");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                try {
                    if (type.equals("friend")) {
                        View view_card = mInflater.inflate(R.layout.item_talk_card, null);
                        holderCard = new ViewHolderTalkCard(view_card);
                        holderTalkLeft.frame.addView(view_card);

                        holderCard.job.setVisibility(View.VISIBLE);
                        holderCard.category.setText("个人名片");
                        holderCard.name.setText(message.getStringAttribute("title"));
                        holderCard.job.setText(message.getStringAttribute("time"));
                        if (TextUtils.isEmpty(message.getStringAttribute("address"))) {
                            holderCard.jobD.setVisibility(View.GONE);
                        } else {
                            holderCard.jobD.setVisibility(View.VISIBLE);
                            holderCard.jobD.setText(message.getStringAttribute("address"));
                        }
                        UrlPathUtils.toSetLogoOrPic(holderCard.avatar, message.getStringAttribute("pic"));
                        holderTalkLeft.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    intentTaDes.putExtra("userId", message.getStringAttribute("id"));
                                    mContext.startActivity(intentTaDes);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        holderTalkLeft.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                intentPBClubSec.putExtra("isAct", false);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("friend");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });
                    } else if (type.equals("act")) {
                        message.getBody();
                        MyLog.i("chatInfo", "message:"+message.getStringAttribute("time"));

                        View view_actSupply = mInflater.inflate(R.layout.item_talk_act_supply, null);
                        holderActSupply = new ViewHolderTalkActSupply(view_actSupply);
                        holderTalkLeft.frame.addView(view_actSupply);

                        // A failure reading the title is logged here and the time, address and
                        // picture are still filled in.
                        try {
                            holderActSupply.theme.setText("【活动】标题：" + message.getStringAttribute("title"));
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        // Received activity and supply cards set time and address only when
                        // present, leaving the layout's text otherwise; sent cards set both
                        // unconditionally.
                        if(!TextUtils.isEmpty(message.getStringAttribute("time"))){
                            holderActSupply.time.setText("时间：" + message.getStringAttribute("time"));
                        }
                        if(!TextUtils.isEmpty(message.getStringAttribute("address"))){
                            holderActSupply.address.setText("地点：" + message.getStringAttribute("address"));
                        }
                        UrlPathUtils.toSetLogoOrPic(holderActSupply.avatar, message.getStringAttribute("pic"));
                        holderTalkLeft.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    intentAllSec.putExtra("currentFrag", 770);
                                    intentAllSec.putExtra("actId", message.getStringAttribute("id"));
                                    mContext.startActivity(intentAllSec);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holderTalkLeft.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                intentPBClubSec.putExtra("isAct", true);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("act");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });

                    } else if (type.equals("supply")) {
                        View view_actSupply = mInflater.inflate(R.layout.item_talk_act_supply, null);
                        holderActSupply = new ViewHolderTalkActSupply(view_actSupply);
                        holderTalkLeft.frame.addView(view_actSupply);

                        holderActSupply.theme.setText("【供求】标题：" + message.getStringAttribute("title"));
                        if(!TextUtils.isEmpty(message.getStringAttribute("time"))){
                            holderActSupply.time.setText("时间：" + message.getStringAttribute("time"));
                        }
                        if(!TextUtils.isEmpty(message.getStringAttribute("address"))){
                            holderActSupply.address.setText("地点：" + message.getStringAttribute("address"));
                        }
                        UrlPathUtils.toSetLogoOrPic(holderActSupply.avatar, message.getStringAttribute("pic"));
                        holderTalkLeft.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    intentAccSec.putExtra("currentFrag", 1536);
                                    intentAccSec.putExtra("paramName", message.getStringAttribute("title"));
                                    intentAccSec.putExtra("supplyId",message.getStringAttribute("id"));
                                    mContext.startActivity(intentAccSec);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holderTalkLeft.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                intentPBClubSec.putExtra("isAct", false);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("supply");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });

                    } else if (type.equals("community")) {
                        // Same content as the sent community card, set in a different order.
                        View view_card = mInflater.inflate(R.layout.item_talk_card, null);
                        holderCard = new ViewHolderTalkCard(view_card);
                        holderTalkLeft.frame.addView(view_card);

                        holderCard.category.setText("商会名片");
                        holderCard.name.setText(message.getStringAttribute("title"));
                        UrlPathUtils.toSetLogoOrPic(holderCard.avatar, message.getStringAttribute("pic"));
                        if (!TextUtils.isEmpty(message.getStringAttribute("address"))) {
                            holderCard.job.setText(message.getStringAttribute("address"));
                        }
                        holderCard.jobD.setVisibility(View.GONE);
                        holderTalkLeft.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    intentClubDes.putExtra("communityId", message.getStringAttribute("id"));
                                    mContext.startActivity(intentClubDes);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holderTalkLeft.frame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                intentPBClubSec.putExtra("isAct", false);
                                try {
                                    forwardInfo.setTitle(message.getStringAttribute("title"));
                                    forwardInfo.setId(message.getStringAttribute("id"));
                                    forwardInfo.setTime(message.getStringAttribute("time"));
                                    forwardInfo.setAddress(message.getStringAttribute("address"));
                                    forwardInfo.setPic(message.getStringAttribute("pic"));
                                    forwardInfo.setType("community");
                                    dialog.show();
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });
                    } else {
                        View view_text = mInflater.inflate(R.layout.item_talk_text, null);
                        holderText = new ViewHolderTalkText(view_text);

                        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                        MyLog.i("chatInfo", "message rec:"+txtBody.getMessage());
                        Spannable span = EaseSmileUtils.getSmiledText(mContext, txtBody.getMessage());
                        holderText.textMsg.setText(span, TextView.BufferType.SPANNABLE);
                        holderTalkLeft.frame.addView(view_text);
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    // As on the sent side, an attribute failure stops filling the card but the row
                    // is still returned.
                    MyLog.i("chatInfo", "message:"+e.getMessage());
                }
            } else if (message.getType() == EMMessage.Type.VOICE) {
                // Received voice rows use their own layout; playback and length display work as on
                // sent rows.
                View view_voice = mInflater.inflate(R.layout.item_left_talk_voice, null);
                holderVoice = new ViewHolderTalkVoice(view_voice);
                EMVoiceMessageBody voiceBodyLeft = (EMVoiceMessageBody) message.getBody();
                final EaseChatRowVoicePlayClickListener voicePlayLeft = new EaseChatRowVoicePlayClickListener(message,
                        holderVoice.imageView,null,this,(Activity)mContext);
                EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
                    @Override
                    public boolean isMsgNotifyAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isMsgSoundAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isMsgVibrateAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isSpeakerOpened() {
                        return false;
                    }
                });
                holderVoice.length.setText(voiceBodyLeft.getLength()+"''");
                holderVoice.voiceMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same static check as on sent rows: a tap while any clip plays stops it
                        // rather than starting this one.
                        if(EaseChatRowVoicePlayClickListener.isPlaying){
                            EaseChatRowVoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        }else {
                            voicePlayLeft.playVoice(voiceBodyLeft.getLocalUrl());
                        }
                    }
                });
                holderTalkLeft.frame.addView(view_voice);

            }else if (message.getType() == EMMessage.Type.IMAGE){
                View view_image = mInflater.inflate(R.layout.item_chat_image, null);
                holderImage = new ViewHolderImage(view_image);
                // Unlike the sent branch, the image is set up before its view joins the frame.
                new ShowImageUtils(mContext,message,holderImage.img).onSetUpView();
                holderTalkLeft.frame.addView(view_image);

            }
        }

        // Returns the newly inflated row.
        return view;
    }

    /**
     * Looks up the left-row views; unlike the other holders it does not store itself as the view's
     * tag.
     */
    public class ViewHolderTalkLeft {
        public ImageView avatar;
        public FrameLayout frame;
        public TextView time;

        public ViewHolderTalkLeft(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar_talkLeftItem);
            frame = (FrameLayout) view.findViewById(R.id.frame_talkLeftItem);
            time = (TextView) view.findViewById(R.id.time_talkLeftItem);
        }
    }

    /**
     * Stores itself as the row's tag and looks up the frame, header, avatar, spinner and fail
     * icon.
     */
    public class ViewHolderTalkRight {
        public FrameLayout frame;
        public TextView time;
        public ImageView avatar;
        public ProgressBar progressBar;
        public ImageView failS;

        public ViewHolderTalkRight(View view) {
            view.setTag(this);
            frame = (FrameLayout) view.findViewById(R.id.frame_talkRightItem);
            time = (TextView) view.findViewById(R.id.time_talkRightItem);
            avatar = (ImageView) view.findViewById(R.id.avatar_talkRightItem);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_talkRightItem);
            failS = (ImageView) view.findViewById(R.id.fail_talkRightItem);
        }
    }

    /**
     * Shared by personal and community cards, which use the job and jobD lines differently.
     */
    public class ViewHolderTalkCard {
        public ImageView avatar;
        public TextView name, job, jobD, category;

        public ViewHolderTalkCard(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_talkCardItem);
            name = (TextView) view.findViewById(R.id.name_talkCardItem);
            job = (TextView) view.findViewById(R.id.job_talkCardItem);
            jobD = (TextView) view.findViewById(R.id.jobD_talkCardItem);
            category = (TextView) view.findViewById(R.id.category_talkCardItem);
        }
    }

    /**
     * Shared by activity and supply cards.
     */
    public class ViewHolderTalkActSupply {
        public ImageView avatar;
        public TextView time, theme, address;

        public ViewHolderTalkActSupply(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_talkActSupplyItem);
            theme = (TextView) view.findViewById(R.id.theme_talkActSupplyItem);
            time = (TextView) view.findViewById(R.id.time_talkActSupplyItem);
            address = (TextView) view.findViewById(R.id.address_talkActSupplyItem);
        }
    }

    public class ViewHolderTalkText {
        public TextView textMsg;

        public ViewHolderTalkText(View view) {
            view.setTag(this);
            textMsg = (TextView) view.findViewById(R.id.msgText_talkTextItem);
        }
    }

    /**
     * voiceMsg is the tap target; imageView is handed to the play listener.
     */
    public class ViewHolderTalkVoice{
        public TextView voiceMsg,length;
        public ImageView imageView;

        public ViewHolderTalkVoice(View view) {
            view.setTag(this);
            voiceMsg = (TextView) view.findViewById(R.id.msgText_talkVoiceItem);
            length = (TextView) view.findViewById(R.id.length_talkVoiceItem);
            imageView = (ImageView) view.findViewById(R.id.rightPlay_talkVoiceItem);
        }
    }

    public class ViewHolderImage{
        public ImageView img;

        public ViewHolderImage(View view) {
            view.setTag(this);
            img = (ImageView) view.findViewById(R.id.img_chatImageItem);
        }
    }

    /**
     * Builds the long-press dialog from dialog_talk: type 0 builds a delete-only dialog stored in
     * dialogVoice, any other value a forward-only dialog stored in dialog; the dialog built is
     * returned.
     */
    private Dialog setupDialog(int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_talk, null);
        TextView delete = (TextView) view.findViewById(R.id.delete_longTalkDialog);
        TextView forward = (TextView) view.findViewById(R.id.forward_longTalkDialog);
        TextView copy = (TextView) view.findViewById(R.id.copy_longTalkDialog);
        TextView collect = (TextView) view.findViewById(R.id.collect_longTalkDialog);


        // Delete-only variant: the other three buttons are hidden and delete just dismisses.
        if(type == 0){
            forward.setVisibility(View.GONE);
            copy.setVisibility(View.GONE);
            collect.setVisibility(View.GONE);
            builder.setView(view);

            dialogVoice = builder.create();
            dialogVoice.getWindow().setGravity(Gravity.CENTER);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogVoice.dismiss();
                }
            });
            return dialogVoice;
        }else {
            // Forward-only variant: delete, copy and collect are hidden, and their listeners only
            // dismiss the dialog.
            forward.setVisibility(View.VISIBLE);
            copy.setVisibility(View.GONE);
            collect.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the shared forwardInfo as "paramID"; passing it through putExtra
                    // requires ForwardInfo to be Serializable or Parcelable. "isAct" was already
                    // set by the long press that opened the dialog.
                    intentPBClubSec.putExtra("currentFrag", 263);
                    intentPBClubSec.putExtra("paramID", forwardInfo);
                    mContext.startActivity(intentPBClubSec);
                    // Dismissed after the launch so the dialog is not left open behind the new
                    // screen.
                    dialog.dismiss();
                }
            });
            collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER);
            return dialog;
        }
    }

    /**
     * Bound to the Looper of the thread that constructed the adapter; any message, whatever its
     * value, triggers notifyDataSetChanged so rows are rebuilt on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };
}

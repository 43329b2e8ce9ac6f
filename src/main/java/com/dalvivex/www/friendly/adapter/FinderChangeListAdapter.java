/*
 * Feeds a RecyclerView with feed posts and picks one of two row layouts from each item's type
 * string: plain posts, and recommendation rows that point at a user or a community. Binding fills
 * each row's text, avatar, picture grid and inline comment list, then wires its clicks. Likes go
 * to UrlPathUtils and raise the local count when the callback fires. Comment taps go to the
 * MyCommentToListener given at construction, and avatar or header taps open the user or community
 * screens through two Intent objects built once and reused. Deletes remove the post from the
 * shared list and redraw every row.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.CommunityDesActivity;
import com.dalvivex.www.friendly.api.MyCommentToListener;
import com.dalvivex.www.friendly.bean.DynamicInfoDataList;
import com.dalvivex.www.friendly.bean.DynamicRecommend;
import com.dalvivex.www.friendly.bean.DynamicUserInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.DeleteDynamicUtils;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed to the constructor is stored as the same reference, so removals made here also
 * change the caller's list.
 */
public class FinderChangeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder: 1 marks
     * recommendation rows and 2 marks plain posts.
     */
    private int ITEM_RECOMMEND = 1;
    private int ITEM_NORMAL = 2;
    private Context mContext;    //定义全局上下文参数
    private List<DynamicInfoDataList> mList; //定义数据源
    /**
     * Rebuilt from scratch on each bind of a post with pictures, so it holds only the URLs of the
     * row bound most recently.
     */
    private List<String> picList;
    /**
     * Both intents are created once and shared by all clicks. Each click writes its id extra just
     * before startActivity, so the latest id overwrites the previous one under the same key.
     */
    private Intent intentTaDes;
    private Intent intentClubDes;
    private DeleteDynamicUtils deleteDynamicUtils;
    /**
     * Written by a delete click and read by the constructor's delete listener, which removes the
     * item at this index.
     */
    private int delPosition;
    private Dialog mydialog;
    private MyCommentToListener mListener;

    /**
     * Prepares the tips dialog, the two detail intents and a shared delete helper before any row
     * is bound.
     */
    public FinderChangeListAdapter(List<DynamicInfoDataList> list, Context mContext, MyCommentToListener mListener) {
        this.mContext = mContext;
        this.mList = list;
        this.mListener=mListener;
        mydialog = MyDialogUtils.getTipsDialog(mContext);
        intentTaDes = new Intent(mContext, BookTaDescribeListActivity.class);
        intentClubDes = new Intent(mContext, CommunityDesActivity.class);
        // This shared helper's result listener removes whatever index delPosition holds when the
        // result arrives, then redraws all rows.
        deleteDynamicUtils = new DeleteDynamicUtils(new DeleteDynamicUtils.OnBackDeleteResultListener() {
            @Override
            public void onBackResult() {
                mList.remove(delPosition);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Type "1" or "2" gives ITEM_RECOMMEND, "0" gives ITEM_NORMAL, and any other string falls back
     * to the base adapter's value. getType() is called without a null check, so each item needs a
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position).getType().equals("2")||mList.get(position).getType().equals("1")) {
            return ITEM_RECOMMEND;
        } else if(mList.get(position).getType().equals("0")){
            return ITEM_NORMAL;
        }else {
            return super.getItemViewType(position);
        }
    }
    /**
     * Inflates the layout that matches the code from getItemViewType; a code that matches neither
     * constant yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        if (viewType == ITEM_NORMAL) {
            return new ViewHolderFinder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finder_post_list, parent, false));
        } else if (viewType == ITEM_RECOMMEND) {
            return new ViewHolderFinderLetter(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finder_dynamic, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int mPosition) {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        final DynamicInfoDataList dataList = mList.get(mPosition);
        if (holder instanceof ViewHolderFinder) {
            final ViewHolderFinder holderF = (ViewHolderFinder) holder;
            final DynamicUserInfo userInfo=mList.get(mPosition).getUserInfo();
            holderF.name.setText(userInfo.getName());
            UrlPathUtils.toSetLogoOrPic(holderF.avatar, userInfo.getFace());
            // When company is null the club text is cleared. When either the name or the job
            // name is null, only the company name is shown.
            if (userInfo.getCompany()!=null){
                if (userInfo.getCompany().getName()!=null&&userInfo.getCompany().getJobName()!=null) {
                    holderF.club.setText(userInfo.getCompany().getName()+"\t"+userInfo.getCompany().getJobName());
                }else {
                    holderF.club.setText(userInfo.getCompany().getName());
                }
            } else {
                holderF.club.setText("");
            }
            // An empty pic string hides the grid; otherwise the string holds comma-separated file
            // names or full URLs.
            if (!dataList.getPic().equals("")) {
                holderF.gridV.setVisibility(View.VISIBLE);
                holderF.gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
                picList = new ArrayList<>();
                String[] pics = dataList.getPic().split(",");
                for (int index = 0; index < pics.length; index++) {
                    // Entries that do not start with http are treated as relative and prefixed
                    // with the base from the friendly.server system property or its default; full
                    // URLs pass through unchanged.
                    if (!pics[index].startsWith("http")) {
                        picList.add(System.getProperty("friendly.server", "https://pics.example/") + pics[index]);
                    } else {
                        picList.add(pics[index]);
                    }
                }
                PostImageGridAdapter adapter = new PostImageGridAdapter(mContext, picList);
                // One picture gets one column, two to four get two (four form a 2x2 block), five
                // or more get three. For example "a.jpg,b.jpg,c.jpg" splits into three entries and
                // uses two columns.
                if (picList.size() <= 4) {
                    if (picList.size() == 1) {
                        holderF.gridV.setNumColumns(1);
                    } else {
                        holderF.gridV.setNumColumns(2);
                    }
                } else {
                    holderF.gridV.setNumColumns(3);
                }
                holderF.gridV.setAdapter(adapter);
            } else {
                holderF.gridV.setVisibility(View.GONE);
            }
            holderF.describe.setText(dataList.getContent());
            holderF.time.setText(CommonUseUtils.setupMillsToDate(dataList.getAddtime()));
            holderF.like.setText(dataList.getLike_num());
            holderF.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks further taps while the request is in flight. Rebinding calls
                    // setOnClickListener again, which makes the view clickable again.
                    holderF.like.setClickable(false);
                    UrlPathUtils.setLikeByHttpUrl(mList.get(mPosition).getId(), new MyCommentToListener() {
                        @Override
                        public void onBackImagePath(String imagePath, int position) {
                            // Runs only when the like callback fires. The count is kept as a
                            // string, so "7" is parsed, raised and stored back as "8"; a
                            // non-numeric count makes parseInt throw.
                            int likeNum = Integer.parseInt(dataList.getLike_num());
                            likeNum += 1;
                            dataList.setLike_num("" + likeNum);
                            // Looks up the item's current position to redraw its row with the
                            // new count.
                            int current = mList.indexOf(dataList);
                            if (current >= 0) {
                                notifyItemChanged(current);
                            }
                        }
                    });
                }
            });
            holderF.comments.setText(dataList.getComment_num());
            holderF.comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item's id and bind-time position to the listener from the
                    // constructor, which decides how comments open.
                    mListener.onBackImagePath(mList.get(mPosition).getId(),mPosition);
                }
            });
            // getComment() is used without a null check; an empty list hides the inline comment
            // list.
            if (dataList.getComment().size() > 0) {
                holderF.listV.setVisibility(View.VISIBLE);
                CommentsTextAdapter adapter = new CommentsTextAdapter(dataList.getComment(), mContext);
                holderF.listV.setAdapter(adapter);
                holderF.listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
            } else {
                holderF.listV.setVisibility(View.GONE);
            }
            holderF.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar and the name area both open the poster's profile with the
                    // poster's uid.
                    intentTaDes.putExtra("userId",userInfo.getUid());
                    mContext.startActivity(intentTaDes);
                }
            });
            holderF.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentTaDes.putExtra("userId",userInfo.getUid());
                    mContext.startActivity(intentTaDes);
                }
            });
            // Delete appears only on posts whose uid equals the userId stored in shared
            // preferences, so users see it only on their own posts.
            if (userInfo.getUid().equals(ApplicationUtils.sharedPreferences.getString("userId", ""))) {
                holderF.delete.setVisibility(View.VISIBLE);
                holderF.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is still kept in delPosition. This request gets its own result
                        // listener that removes this post, so overlapping deletes stay separate.
                        delPosition = mPosition;
                        new DeleteDynamicUtils(new DeleteDynamicUtils.OnBackDeleteResultListener() {
                            @Override
                            public void onBackResult() {
                                mList.remove(dataList);
                                notifyDataSetChanged();
                            }
                        }).deleteDynamic(dataList.getId());
                    }
                });
            } else {
                holderF.delete.setVisibility(View.GONE);
            }
        }else if (holder instanceof ViewHolderFinderLetter){
            final ViewHolderFinderLetter holderRec=(ViewHolderFinderLetter) holder;
            final DynamicRecommend recommend=dataList.getRecommend();
            holderRec.name.setText(recommend.getName());
            // Recommendation rows never show delete.
            holderRec.delete.setVisibility(View.GONE);
            // The top of a recommendation row shows the recommended user or community, not the
            // poster.
            UrlPathUtils.toSetLogoOrPic(holderRec.avatar,recommend.getPic());
            holderRec.time.setText(CommonUseUtils.setupMillsToDate(dataList.getAddtime()));
            holderRec.like.setText(dataList.getLike_num());
            holderRec.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holderRec.like.setClickable(false);
                    UrlPathUtils.setLikeByHttpUrl(mList.get(mPosition).getId(), new MyCommentToListener() {
                        @Override
                        public void onBackImagePath(String imagePath, int position) {
                            int likeNum = Integer.parseInt(dataList.getLike_num());
                            likeNum += 1;
                            dataList.setLike_num("" + likeNum);
                            // Redraws the position captured at bind time.
                            notifyItemChanged(mPosition);
                        }
                    });
                }
            });
            holderRec.comments.setText(dataList.getComment_num());
            holderRec.comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onBackImagePath(mList.get(mPosition).getId(),mPosition);
                }
            });
            if (dataList.getComment().size() > 0) {
                holderRec.listV.setVisibility(View.VISIBLE);
                CommentsTextAdapter adapter = new CommentsTextAdapter(dataList.getComment(), mContext);
                holderRec.listV.setAdapter(adapter);
                holderRec.listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
            } else {
                holderRec.listV.setVisibility(View.GONE);
            }
            // The poster's info fills the secondary name and job line, which sits below the
            // recommended entry at the top of the row.
            final DynamicUserInfo recUserInfo=dataList.getUserInfo();
            holderRec.describe.setText(dataList.getContent());
            holderRec.nameRec.setText(recUserInfo.getName());
            // The job line is set only when a company exists; the company name and job name are
            // joined with a tab.
            if (recUserInfo.getCompany()!=null){
                holderRec.jobRec.setText(recUserInfo.getCompany().getName()+"\t"+recUserInfo.getCompany().getJobName());
            }
            // Type "2" recommends a community: the job line is hidden, the approval badge shows
            // only when approve is "1", and taps open the community page with the recommendation's
            // id. Type "1" takes the else branch and treats the recommendation as a user.
            if (dataList.getType().equals("2")){
                holderRec.job.setVisibility(View.GONE);
                if (recommend.getApprove()!=null&&recommend.getApprove().equals("1")) {
                    holderRec.approve.setVisibility(View.VISIBLE);
                } else {
                    holderRec.approve.setVisibility(View.GONE);
                }
                holderRec.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentClubDes.putExtra("communityId",recommend.getId());
                        mContext.startActivity(intentClubDes);
                    }
                });
                holderRec.infoLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentClubDes.putExtra("communityId",recommend.getId());
                        mContext.startActivity(intentClubDes);
                    }
                });
            }else{
                holderRec.job.setVisibility(View.VISIBLE);
                // The recommended user's company and job fill the job line only when a company is
                // present.
                if (recommend.getCompany()!=null){
                    holderRec.job.setText(recommend.getCompany().getName()+"\t"+recommend.getCompany().getJobName());
                }
                holderRec.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentTaDes.putExtra("userId",recommend.getId());
                        mContext.startActivity(intentTaDes);
                    }
                });
                holderRec.infoLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentTaDes.putExtra("userId",recommend.getId());
                        mContext.startActivity(intentTaDes);
                    }
                });
            }
            // This area opens the poster's profile, using the poster's uid rather than the
            // recommendation's id.
            holderRec.recLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentTaDes.putExtra("userId",recUserInfo.getUid());
                    mContext.startActivity(intentTaDes);
                }
            });
        }

    }

    /**
     * A null list reports zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the views of a recommendation row. Every lookup runs once in the constructor, so
     * binding only sets values and listeners.
     */
    public class ViewHolderFinderLetter extends RecyclerView.ViewHolder {
        public LinearLayout infoLay;
        public ImageView avatar;
        public TextView name;
        public TextView job;
        public TextView time;
        public TextView describe;
        public TextView delete;
        public TextView like;
        public TextView comments;
        public TextView jobRec;
        public ListView listV;
        public TextView nameRec;
        public ImageView approve;
        public LinearLayout layout;
        public LinearLayout recLay;

        public ViewHolderFinderLetter(View view) {
            super(view);
            // Stores the holder on its root view, so code that has only the view can get the
            // holder back.
            view.setTag(ViewHolderFinderLetter.this);
            infoLay= (LinearLayout) view.findViewById(R.id.info_dynamicItem);
            avatar = (ImageView) view.findViewById(R.id.avatar_dynamicItem);
            name = (TextView) view.findViewById(R.id.name_dynamicItem);
            nameRec=(TextView) view.findViewById(R.id.nameRe_dynamicItem);
            job = (TextView) view.findViewById(R.id.job_dynamicItem);
            time = (TextView) view.findViewById(R.id.time_dynamicItem);
            describe = (TextView) view.findViewById(R.id.content_dynamicItem);
            delete = (TextView) view.findViewById(R.id.delete_dynamicItem);
            like = (TextView) view.findViewById(R.id.like_dynamicItem);
            comments = (TextView) view.findViewById(R.id.comments_dynamicItem);
            jobRec= (TextView) view.findViewById(R.id.club_dynamicItem);
            listV = (ListView) view.findViewById(R.id.listV_dynamicItem);
            approve = (ImageView) view.findViewById(R.id.approve_findDynamicItem);
            layout = (LinearLayout) view.findViewById(R.id.dynamic_postRecommend);
            recLay=(LinearLayout)view.findViewById(R.id.nameJob_findDynaItem);
        }
    }

    /**
     * Holds the views of a plain post row, looked up once when the holder is created and reused
     * each time the row is bound.
     */
    public class ViewHolderFinder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView club;
        public TextView time;
        public TextView describe;
        public TextView delete;
        public TextView like;
        public TextView comments;
        public GridView gridV;
        public ListView listV;
        public LinearLayout layout;
        RelativeLayout lay;

        public ViewHolderFinder(View view) {
            super(view);
            view.setTag(ViewHolderFinder.this);
            avatar = (ImageView) view.findViewById(R.id.avatar_postItem);
            name = (TextView) view.findViewById(R.id.name_postItem);
            club = (TextView) view.findViewById(R.id.club_postItem);
            time = (TextView) view.findViewById(R.id.time_postItem);
            describe = (TextView) view.findViewById(R.id.content_postItem);
            delete = (TextView) view.findViewById(R.id.delete_postItem);
            like = (TextView) view.findViewById(R.id.like_postItem);
            comments = (TextView) view.findViewById(R.id.comments_postItem);
            gridV = (GridView) view.findViewById(R.id.grid_postItem);
            listV = (ListView) view.findViewById(R.id.listV_postItem);
            layout = (LinearLayout) view.findViewById(R.id.nameLay_postItem);
            lay=(RelativeLayout)view.findViewById(R.id.dynamic_postMineItem);
        }
    }

}

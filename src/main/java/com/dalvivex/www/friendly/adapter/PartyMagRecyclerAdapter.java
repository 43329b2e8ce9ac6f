/*
 * Builds one scrolling page from a ClubPartyInfoData record, a leader list and a memorabilia list,
 * in a fixed row order: header, introduction web view, leader title, one row per leader, an
 * add-leader row, memorabilia title, one row per entry, and a closing add-entry row. getItemCount
 * refreshes the two cached list sizes. getItemViewType uses those sizes to map each position to
 * one of eight row kinds. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it by checking the holder's class. Taps on leader, entry and add rows start other
 * activities through two Intents that all the click handlers share.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.ClubPartyInfoData;
import com.dalvivex.www.friendly.bean.MemorabiliaInfoData;
import com.dalvivex.www.friendly.bean.PartyLeaderInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class PartyMagRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Either list may be null; getItemCount and the cached sizes treat a null list as empty.
     */
    private List<PartyLeaderInfoData> listHeader;
    private List<MemorabiliaInfoData> listMem;
    /**
     * Supplies the header title, header picture and introduction HTML; when null, the header is
     * left unbound and the introduction shows a fixed placeholder.
     */
    private ClubPartyInfoData data;
    private EditFinishListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Built once in the constructor and reused by every click handler, so extras from an earlier
     * tap stay on the Intent unless a later handler sets the same key.
     */
    private Intent intentBookClubSec;
    private Intent intentAllSec;

    /**
     * Cached list sizes, written only by getItemCount and read by getItemViewType and
     * onBindViewHolder to locate the two variable-length sections.
     */
    private int listHeaderSize;
    private int listMemSize;

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder has a case for each of the eight
     * values.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_TITLE_L = 1;
    private final int VIEW_TYPE_TITLE_LA = 2;
    private final int VIEW_TYPE_TITLE_M = 3;
    private final int VIEW_TYPE_TITLE_MA = 4;
    private final int VIEW_TYPE_TITLE_LEADER = 5;
    private final int VIEW_TYPE_TITLE_M_EVENT = 6;
    private final int VIEW_TYPE_TITLE_INTRODUCE = 7;

    public PartyMagRecyclerAdapter(List<PartyLeaderInfoData> listHeader, List<MemorabiliaInfoData> listMem, ClubPartyInfoData data, Context mContext) {
        this.listHeader = listHeader;
        this.listMem = listMem;
        this.mContext = mContext;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        intentBookClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
    }

    /**
     * Must be set before an add row is tapped, because both add handlers call the listener
     * directly.
     */
    public void setmListener(EditFinishListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {

        // Refreshing the cached sizes here keeps getItemViewType in step with the lists, since
        // RecyclerView asks for the count before it lays out rows.
        listHeaderSize = listHeader != null ? listHeader.size() : 0;
        listMemSize = listMem != null ? listMem.size() : 0;

        // Six fixed rows surround the two lists: header, introduction, two section titles and two
        // add rows. For 2 leaders and 3 entries the result is 11; every branch equals
        // listHeaderSize + listMemSize + 6, because a null list counts as 0.
        if (listHeader != null) {
            if (listMem != null) {
                return listHeaderSize + listMemSize + 6;
            } else {
                return listHeaderSize + 6;
            }
        } else {
            if (listMem != null) {
                return listMemSize + 6;
            } else {
                return 6;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Fixed slots are tested first, then the leader range, and any remaining position is an
        // entry row. With 2 leaders and 3 entries: 0 header, 1 introduction, 2 leader title, 3-4
        // leaders, 5 add-leader, 6 entry title, 7-9 entries, 10 add-entry.
        if (position == 0) {
            viewType = VIEW_TYPE_HEADER;
        } else if (position == 1) {
            viewType = VIEW_TYPE_TITLE_INTRODUCE;
        } else if (position == 2) {
            viewType = VIEW_TYPE_TITLE_L;
        } else if (position == listHeaderSize + 3) {
            viewType = VIEW_TYPE_TITLE_LA;
        } else if (position == listHeaderSize + 4) {
            viewType = VIEW_TYPE_TITLE_M;
        } else if (position == getItemCount() - 1) {
            viewType = VIEW_TYPE_TITLE_MA;
        } else if (position > 2 && position < listHeaderSize + 3) {
            viewType = VIEW_TYPE_TITLE_LEADER;
        } else {
            viewType = VIEW_TYPE_TITLE_M_EVENT;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View viewH = mInflater.inflate(R.layout.item_party_mag_header, parent, false);
                holder = new ViewHolderPartyH(viewH);
                break;
            // The two section titles share one layout; separate holder classes let
            // onBindViewHolder tell them apart and set different text.
            case VIEW_TYPE_TITLE_L:
                View viewsTL = mInflater.inflate(R.layout.item_title_club, parent, false);
                holder = new ViewHolderPartyTL(viewsTL);
                break;
            case VIEW_TYPE_TITLE_M:
                View viewsTM = mInflater.inflate(R.layout.item_title_club, parent, false);
                holder = new ViewHolderPartyTM(viewsTM);
                break;
            case VIEW_TYPE_TITLE_LEADER:
                View viewsL = mInflater.inflate(R.layout.item_party_leader, parent, false);
                holder = new ViewHolderPartyLeader(viewsL);
                break;
            case VIEW_TYPE_TITLE_M_EVENT:
                View viewsMev = mInflater.inflate(R.layout.item_party_m_event, parent, false);
                holder = new ViewHolderPartyMEvent(viewsMev);
                break;
            // The two add rows also share one layout and are told apart only by their holder
            // class.
            case VIEW_TYPE_TITLE_LA:
                View viewsTLA = mInflater.inflate(R.layout.item_add_party, parent, false);
                holder = new ViewHolderPartyTLA(viewsTLA);
                break;
            case VIEW_TYPE_TITLE_MA:
                View viewsMA = mInflater.inflate(R.layout.item_add_party, parent, false);
                holder = new ViewHolderPartyMA(viewsMA);
                break;
            case VIEW_TYPE_TITLE_INTRODUCE:
                View viewsIn = mInflater.inflate(R.layout.item_webview_party, parent, false);
                holder = new ViewHolderPartyIntroduce(viewsIn);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding dispatches on the holder's class, not the view type, so each holder class must
        // stay tied to exactly one row kind.
        if (holder instanceof ViewHolderPartyH) {
            ViewHolderPartyH viewHolder = (ViewHolderPartyH) holder;

            if (data != null) {
                viewHolder.titleParty.setText(data.getTitle());
                UrlPathUtils.toSetAdsPic(viewHolder.partyImage, data.getPic());
            }

        } else if (holder instanceof ViewHolderPartyTL) {
            ViewHolderPartyTL viewHolder = (ViewHolderPartyTL) holder;
            viewHolder.title.setText("党建领导");

        } else if (holder instanceof ViewHolderPartyTM) {
            ViewHolderPartyTM viewHolder = (ViewHolderPartyTM) holder;
            viewHolder.title.setText("大事记");

        } else if (holder instanceof ViewHolderPartyLeader) {
            ViewHolderPartyLeader viewHolder = (ViewHolderPartyLeader) holder;
            // Leader rows begin after header, introduction and leader title, so position 3 reads
            // index 0 and position 4 reads index 1.
            final PartyLeaderInfoData leaderData = listHeader.get(position - 3);
            viewHolder.leaderName.setText("姓名：" + leaderData.getName());
            viewHolder.leaderJob.setText("职位：" + leaderData.getDuties());
            UrlPathUtils.toSetLogoOrPic(viewHolder.leaderImg, leaderData.getPic());

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets currentFrag and isAddLeaderParty on every tap because the Intent is
                    // shared with the add-leader and entry handlers.
                    intentBookClubSec.putExtra("currentFrag", 536);
                    intentBookClubSec.putExtra("leaderParty", leaderData);
                    intentBookClubSec.putExtra("isAddLeaderParty", false);
                    mContext.startActivity(intentBookClubSec);
                }
            });

        } else if (holder instanceof ViewHolderPartyTLA) {
            ViewHolderPartyTLA viewHolder = (ViewHolderPartyTLA) holder;

            viewHolder.addNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is notified with -1 before the launch, and isAddLeaderParty is
                    // set to true so the same screen opens in add mode.
                    mListener.editFinish(-1);
                    intentBookClubSec.putExtra("currentFrag", 536);
                    intentBookClubSec.putExtra("isAddLeaderParty", true);
                    mContext.startActivity(intentBookClubSec);
                }
            });

        } else if (holder instanceof ViewHolderPartyMA) {
            ViewHolderPartyMA viewHolder = (ViewHolderPartyMA) holder;

            viewHolder.addNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.editFinish(-1);
                    // Uses the second shared Intent and passes the category string "memorabilia"
                    // with its own currentFrag.
                    intentAllSec.putExtra("currentFrag", 1556);
                    intentAllSec.putExtra("actCategory", "memorabilia");
                    mContext.startActivity(intentAllSec);
                }
            });

        } else if (holder instanceof ViewHolderPartyMEvent) {
            ViewHolderPartyMEvent viewHolder = (ViewHolderPartyMEvent) holder;

            // Entry rows begin at listHeaderSize + 5, after the leaders, the add-leader row and
            // the entry title; with 2 leaders, position 7 reads index 0.
            final MemorabiliaInfoData mData = listMem.get(position - listHeaderSize - 5);
            if (mData != null) {
                viewHolder.mEvent.setText(mData.getTitle());
            }

            viewHolder.mEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares intentBookClubSec with the leader rows but sends a different
                    // currentFrag and this entry's id as actId.
                    intentBookClubSec.putExtra("currentFrag", 773);
                    intentBookClubSec.putExtra("actId", mData.getId());
                    mContext.startActivity(intentBookClubSec);
                }
            });

        } else if (holder instanceof ViewHolderPartyIntroduce) {
            ViewHolderPartyIntroduce viewHolder = (ViewHolderPartyIntroduce) holder;

            // Without a club record, the web view still gets a fixed fallback message, so a
            // recycled row never shows earlier content.
            if (data != null) {
                UrlPathUtils.backHtmlString(viewHolder.webView, data.getContent());
            } else {
                UrlPathUtils.backHtmlString(viewHolder.webView, "暂无党建介绍。");
            }

        }

    }

    /**
     * Holder for the closing add-entry row; only its add text view is used, as the tap target.
     */
    public class ViewHolderPartyMA extends RecyclerView.ViewHolder {

        public TextView addNew;

        public ViewHolderPartyMA(View itemView) {
            super(itemView);

            addNew = itemView.findViewById(R.id.add_partyMagItem);
        }

    }

    public class ViewHolderPartyMEvent extends RecyclerView.ViewHolder {

        public TextView mEvent;

        public ViewHolderPartyMEvent(View itemView) {
            super(itemView);

            mEvent = itemView.findViewById(R.id.event_partyMagItem);
        }

    }

    /**
     * Holder for one leader row; the whole relative layout is the click target, not only the
     * picture or text.
     */
    public class ViewHolderPartyLeader extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView leaderImg;
        public TextView leaderName;
        public TextView leaderJob;

        public ViewHolderPartyLeader(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.leadRelate_partyMagItem);
            leaderImg = itemView.findViewById(R.id.img_partyMagItem);
            leaderName = itemView.findViewById(R.id.name_partyMagItem);
            leaderJob = itemView.findViewById(R.id.job_partyMagItem);
        }

    }

    public class ViewHolderPartyTLA extends RecyclerView.ViewHolder {

        public TextView addNew;

        public ViewHolderPartyTLA(View itemView) {
            super(itemView);

            addNew = itemView.findViewById(R.id.add_partyMagItem);
        }

    }


    public class ViewHolderPartyIntroduce extends RecyclerView.ViewHolder {

        public WebView webView;

        public ViewHolderPartyIntroduce(View itemView) {
            super(itemView);

            webView = itemView.findViewById(R.id.webView_itemWebView);
        }

    }

    public class ViewHolderPartyTL extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolderPartyTL(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title_clubItem);
        }
    }

    public class ViewHolderPartyTM extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolderPartyTM(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title_clubItem);
        }
    }

    /**
     * Holder for the page header, bound only when the club record is present.
     */
    public class ViewHolderPartyH extends RecyclerView.ViewHolder {

        ImageView partyImage;
        TextView titleParty;

        public ViewHolderPartyH(View itemView) {
            super(itemView);
            partyImage = itemView.findViewById(R.id.partyImg_partyMagHeader);
            titleParty = itemView.findViewById(R.id.title_partyMagHeader);
        }

    }

}

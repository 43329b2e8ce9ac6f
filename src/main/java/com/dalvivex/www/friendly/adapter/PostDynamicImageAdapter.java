/*
 * Backs a grid of images picked for a new post, with a trailing add tile while there are fewer
 * than nine images. getCount computes both the item count and the isHave flag, and getView reads
 * them, so getCount must run before rows are bound, as Android list views do. Remote URLs are
 * loaded through UrlPathUtils, while local paths are decoded small and rotated through
 * BitmapCompressTools. Tapping a tile's delete icon removes that path from the list and refreshes
 * the grid.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class PostDynamicImageAdapter extends BaseAdapter {
    /**
     * Holds the caller's list object itself, so removals made by the delete icon are visible to
     * the caller as well.
     */
    private List<String> mList;   //上传内容图片文件路径List
    private Context mContext;
    private int size;//数组中item数量
    private boolean isHave = false;  //判断是否显示新增按钮
    private LayoutInflater mInflater;

    public PostDynamicImageAdapter(Context context, List<String> list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    //返回所有的layout数据
    @Override
    public int getCount() {
        // Example: three paths give size 4 with isHave true, so position 3 is the add tile. Nine
        // or more paths give a size equal to the count and no add tile.
        if (mList != null) {
            if (mList.size() < 9) {//少于九张图片时显示添加按钮
                size = mList.size() + 1;
                isHave = true;
            } else {//满九张时不显示添加按钮
                size = mList.size();
                isHave =  false;
            }
        } else {
            size = 1;
            isHave =  false;
        }
        return size;
    }

    //返回指定索引对应的数据项
    @Override
    public Object getItem(int position) {
        return position;
    }

    //返回一个Item对象的Id
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        ViewHolderPost viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_post_grid_image, parent, false);
            viewHolder = new ViewHolderPost(convertView);
        } else {
            viewHolder = (ViewHolderPost) convertView.getTag();
        }
        // Only the last slot is the add tile, and only while isHave is set. With nine images the
        // last slot is an ordinary picture.
        if (mPosition == size - 1 && isHave) {
            viewHolder.img.setImageResource(R.mipmap.add_recom);
            // INVISIBLE, unlike GONE, keeps the hidden icon's space in the layout.
            viewHolder.del.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.del.setVisibility(View.VISIBLE);
            viewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts later paths down one index. notifyDataSetChanged makes
                    // getCount run again, so the add tile returns once fewer than nine remain.
                    mList.remove(mPosition);
                    PostDynamicImageAdapter.this.notifyDataSetChanged();
                }
            });
            //进行图片压缩
            if (mList.get(mPosition).startsWith("http") && !mList.get(mPosition).contains("/data")) {
                UrlPathUtils.toSetChangePic(viewHolder.img,mList.get(mPosition));
            } else {
                // The local file is decoded to roughly the 64dp item size, and the path is then
                // passed to rotateBitmap along with it; the result is what gets shown.
                Bitmap bitmap = BitmapCompressTools.getSmallBitmap(mList.get(mPosition), mContext.getResources().getDimension(R.dimen.item_height_64), mContext.getResources().getDimension(R.dimen.item_height_64));
                Bitmap bitmap1 = BitmapCompressTools.rotateBitmap(bitmap, mList.get(mPosition));
                viewHolder.img.setImageBitmap(bitmap1);
            }
        }
        return convertView;
    }

    /**
     * 用来缓存convertView中的View对象
     */
    public class ViewHolderPost {
        ImageView img;  //动态上传的图片
        ImageView del; //删除按钮

        public ViewHolderPost(View view) {
            view.setTag(this);
            img = (ImageView) view.findViewById(R.id.img_postItem);
            del = (ImageView) view.findViewById(R.id.del_postItem);
            // Fixes the image to a square of the 64dp dimension. RelativeLayout.LayoutParams
            // assumes the image's parent in item_post_grid_image is a RelativeLayout.
            int viewHeight = (int) mContext.getResources().getDimension(R.dimen.item_height_64);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewHeight, viewHeight);
            img.setLayoutParams(layoutParams);
        }
    }
}

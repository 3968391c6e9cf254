/*
 * Lists Sn records with an owner name, a shortened device number, an optional checkbox and a mark
 * on the one matching SnInfoManager's current sn. Selection is kept as indices into datas.
 * onMutiItemClick toggles one index, resetChoiceState switches between all and none, and
 * getmSelectedData maps the indices back to records. A row click only reports the row's tagged
 * position to the listener, so the caller decides whether to toggle that row's selection.
 */
package com.renvenix.golo.talk.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.interfaces.OnItemClickLinstener;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.log.L;

import java.util.ArrayList;
import java.util.List;

public class SNAdapter extends RecyclerView.Adapter<SNAdapter.SNViewHolder> {

    public static final int limitSize = 7;
    private Context mContext;
    private List<Sn> datas;
    private OnItemClickLinstener onItemClickLinstener;
    /**
     * Set only by the constructor, so every row either hides its checkbox or keeps the layout's
     * default.
     */
    private boolean isCheckBoxVisible = true;
    /**
     * These are indices into datas. setData clears them, since they do not fit a new list.
     */
    private ArrayList<Integer> choseIndexs;
    private String mDefault;
    private int dp_10;

    public SNAdapter(Context mContext, List<Sn> data, boolean isCheckBoxVisible) {
        this.mContext = mContext;
        this.datas = data;
        this.isCheckBoxVisible = isCheckBoxVisible;
        this.choseIndexs = new ArrayList<>();
        // Shown in place of an empty owner nick name.
        mDefault = mContext.getString(R.string.undistributed);
        dp_10 = mContext.getResources().getDimensionPixelSize(R.dimen.dp_10);
    }


    public void setData(List<Sn> data) {
        this.datas = data;
        choseIndexs.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns true when everything ends up selected and false when everything ends up cleared.
     * Example: with 3 items and 1 chosen, the call selects [0, 1, 2] and returns true; a second
     * call clears them and returns false. datas must not be null.
     */
    public boolean resetChoiceState() {
        boolean result = false;
        if (choseIndexs.size() == datas.size()) {
            choseIndexs.clear();
        } else {
            choseIndexs.clear();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                choseIndexs.add(new Integer(i));
            }
            result = true;
        }

        notifyDataSetChanged();
        return result;

    }

    /**
     * Records come out in the order they were chosen, not in list order.
     */
    public ArrayList<Sn> getmSelectedData() {
        ArrayList<Sn> selectedSns = new ArrayList<Sn>();
        int size = choseIndexs.size();
        for (int i = 0; i < size; i++) {
            Sn snInfo = datas.get(choseIndexs.get(i));
            L.d(SNAdapter.class.getSimpleName(), "getmSelectdData", "select sn number=" + snInfo);
            selectedSns.add(snInfo);
        }
        return selectedSns;
    }


    public Sn getDataByPosition(int position) {
        return position < datas.size() ? datas.get(position) : null;
    }


    @Override
    public SNViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SNViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_sn_choice, null));
    }


    @Override
    public void onBindViewHolder(SNViewHolder holder, int position) {
        // 是否显示多选框
        if (!isCheckBoxVisible) {
            holder.checkBox.setVisibility(View.GONE);
        }
        // 车主名称
        if (StringUtils.isEmpty(datas.get(position).getNick_name())) {
            holder.tvName.setText(mDefault);
        } else {
            holder.tvName.setText(datas.get(position).getNick_name());
        }

        // 内部SN
        String sn = datas.get(position).getSn_number().trim();

        //判断当前显示的sn是否为当前sn
        Sn curSn = Singlton.getInstance(SnInfoManager.class).getCurSn();
        // The comparison uses the full trimmed number, before it is shortened for display below.
        if (curSn != null) {
            if (sn.equals(curSn.getSn_number())) {
                //                如果是当前sn，显示当前状态指示
                holder.curSn.setVisibility(View.VISIBLE);
            } else {
                //                不是当前sn隐藏当前状态指示
                holder.curSn.setVisibility(View.GONE);
            }
        } else {
            //            当前sn为空时隐藏当前状态指示
            holder.curSn.setVisibility(View.GONE);
        }
        //        长度大于8时去掉前4位
        if (!StringUtils.isEmpty(sn) && sn.length() > 8)
            sn = sn.substring(4, sn.length());
        holder.tvSn.setText(sn);

        holder.itemView.setTag(position);

        if (choseIndexs.contains(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // With the checkbox not clickable, touches on it reach the row's click listener, and its
        // checked state changes only through a selection call followed by a rebind.
        holder.checkBox.setClickable(false);
    }


    public int onMutiItemClick(int position) {
        if (!choseIndexs.contains(position)) {
            choseIndexs.add(position);
        } else {
            // The index is boxed so that remove(Object) drops the value rather than remove(int)
            // dropping by index. With [0, 2, 5] and position 2, remove(2) would drop 5, while the
            // boxed call drops 2.
            choseIndexs.remove(new Integer(position));
        }
        notifyDataSetChanged();
        // Returns how many rows are now selected.
        return choseIndexs.size();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    class SNViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvName;
        public TextView tvSn;
        public ImageView imageView;
        public CheckBox checkBox;
        public TextView curSn;

        public SNViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.sn_username);
            tvSn = (TextView) itemView.findViewById(R.id.sn_user_snnum);
            imageView = (ImageView) itemView.findViewById(R.id.sn_right_btn);
            checkBox = (CheckBox) itemView.findViewById(R.id.sn_check_state);
            curSn = (TextView) itemView.findViewById(R.id.current_sn);
            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            if (v == itemView && SNAdapter.this.onItemClickLinstener != null) {
                onItemClickLinstener.onItemClick((int) itemView.getTag());
            }
        }
    }


    public void setOnItemClickLinstener(OnItemClickLinstener onItemClickLinstener) {
        this.onItemClickLinstener = onItemClickLinstener;
    }


}

/*
 * Draws one family member's column in a score chart: a background bar whose height follows the
 * score, the member's name, a Glide-loaded avatar and a crown. The constructor picks the bar image
 * by index, loads the avatar and applies the score. check() is called on the chosen item once it
 * sits in a TableRow of ScoreItems, and it hides the avatars and crowns of its siblings.
 */
package com.belbeza.yaya.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.R;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.dataapi.beans.Records;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.RoundImageView;
import com.zhy.autolayout.utils.AutoUtils;

class ScoreItem extends FrameLayout {
    protected FamilyMemberInfoBean mInfo;
    protected Records.ScoreInfoByDate mScore;
    protected int mIndex;

    /**
     * Indexed directly by the column index, so the index must be 0 to 4.
     */
    private static int[] bgImages = new int[]{R.raw.write_bg_one, R.raw.write_bg_two, R.raw.write_bg_three, R.raw.write_bg_four, R.raw.write_bg_five};

    private View mView;

    private ImageView ivIconCrown;
    private RoundImageView rivIconKid;
    private ImageView imageBackground;
    private LinearLayout txtScoreBar;
    private TextView txtScore;
    private ImageView imgScoreNone;
    private TextView txtScoreName;

    protected boolean isChampion = false;

    public ScoreItem(Context context, int index, FamilyMemberInfoBean info, Records.ScoreInfoByDate score) {
        super(context);
        mIndex = index;
        mScore = score;
        mInfo = info;
        mView = LayoutInflater.from(getContext()).inflate(R.layout.record_score_item, this, true);

        ivIconCrown = mView.findViewById(R.id.iv_icon_crown);
        rivIconKid = mView.findViewById(R.id.riv_icon_kid);
        imageBackground = mView.findViewById(R.id.image_background);
        txtScoreBar = mView.findViewById(R.id.txt_score_bar);
        txtScore = mView.findViewById(R.id.txt_score);
        imgScoreNone = mView.findViewById(R.id.img_score_none);
        txtScoreName = mView.findViewById(R.id.txt_score_name);

        imageBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), bgImages[index]));
        // Crown and avatar start hidden; only check() makes them visible.
        ivIconCrown.setVisibility(INVISIBLE);
        rivIconKid.setVisibility(INVISIBLE);
        if (!TextUtils.isEmpty(info.getHeadimg())) {
            Glide.with(getContext()).load(info.getHeadimg())
                    .placeholder(R.drawable.kid)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.drawable.kid)
                    .into(rivIconKid);
        } else {
            rivIconKid.setImageResource(R.drawable.kid);
        }

        txtScoreName.setText(info.getName());
        // A missing score becomes -1, which setScore treats as no score.
        setScore(score == null ? -1 : score.getScore());
    }

    public void setScore(int score) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageBackground.getLayoutParams();
        if (score >= 0) {
            // Height is the max height converted by AutoUtils, times the score as a percent with a
            // floor of 40; at 300, score 25 gives 300*40/100 = 120 and score 80 gives 240.
            // Multiplying before dividing keeps integer division from truncating to zero.
            int scoreHeight = AutoUtils.getPercentHeightSize(imageBackground.getMaxHeight());
            layoutParams.height = scoreHeight * Math.max(40, score) / 100;
            txtScoreBar.setVisibility(VISIBLE);
            imgScoreNone.setVisibility(GONE);
            txtScore.setText(String.valueOf(score));
        } else {
            txtScoreBar.setVisibility(GONE);
            imgScoreNone.setVisibility(VISIBLE);
            // With no score the number gives way to the empty marker and the bar shrinks to a
            // fixed 25 dp.
            layoutParams.height = Tools.dip2px(getContext(),25f);
        }
        imageBackground.setLayoutParams(layoutParams);
    }

    public void check() {
        // The parent must be a TableRow whose children are all ScoreItem, or the casts throw.
        TableRow row = (TableRow) getParent();
        int count = row.getChildCount();
        for (int i = 0; i < count; i++) {
            ScoreItem iv = (ScoreItem) row.getChildAt(i);
            iv.ivIconCrown.setVisibility(INVISIBLE);
            iv.rivIconKid.setVisibility(INVISIBLE);
        }
        // Leaves only this item's avatar visible, and its crown only when isChampion is true.
        rivIconKid.setVisibility(VISIBLE);
        if (isChampion)
            ivIconCrown.setVisibility(VISIBLE);
        else ivIconCrown.setVisibility(INVISIBLE);
    }
}

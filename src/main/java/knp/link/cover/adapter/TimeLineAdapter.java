/*
 * Binds NewsFeedInput items to timeline rows, caching each row's views in a ViewHolder stored as
 * the view's tag. getView picks the profile image from the shared StaticData.userImgMap. When the
 * image is missing, it shows a default and starts a background fetch through ImgManager. The
 * content type chooses the layout: RSS shows the separate date layout; NAVER and NAVERLIST show
 * the plain time text; every other type shows the profile frame and the time. The message text is
 * rendered from HTML with inline images blanked out.
 */
package knp.link.cover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import knp.link.cover.R;
import knp.link.cover.manager.ImgManager;
import knp.link.cover.manager.StaticData;

public class TimeLineAdapter extends ArrayAdapter<Object> {

    private ArrayList<NewsFeedInput> items = null;
    public LayoutInflater vi;

    private StaticData mData = StaticData.GetInstance();
    /**
     * A single ImgManager is shared by every fetch thread this adapter starts.
     */
    private ImgManager imgManager = new ImgManager();

    // replaces inline HTML images with transparent drawables
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        // Every <img> source in a message maps to a transparent drawable, so no image is loaded
        // for the HTML text.
        public Drawable getDrawable(String source) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
    };


    /**
     * The raw list is passed to the superclass and kept as items, so positions here match the
     * adapter's count. Its elements must be NewsFeedInput.
     */
    public TimeLineAdapter(Context context, int textViewResourceId, ArrayList getItems, LayoutInflater getInflater) {
        super(context, textViewResourceId, getItems);
        vi = getInflater;
        items = getItems;
    }

    /**
     * Every visibility that differs between content types is set explicitly in each branch. A
     * recycled row may have been bound to a different type before.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final NewsFeedInput p = items.get(position);
        ViewHolder holder;


        // Views are looked up once when the row is inflated, then reached through the holder on
        // later reuse.
        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(R.layout.model_timeline_list, null);
            holder.profileBg = (RelativeLayout) v.findViewById(R.id.timeline_profile_layout);
            holder.dateLayout = (LinearLayout) v.findViewById(R.id.timeline_rss_date_layout);
            holder.imgProfile = (ImageView) v.findViewById(R.id.imgProfile);
            holder.imgPicture = (ImageView) v.findViewById(R.id.imgPicture);
            holder.imgCorner = (ImageView) v.findViewById(R.id.corner);
            holder.nameText = (TextView) v.findViewById(R.id.nameText);
            holder.timeText = (TextView) v.findViewById(R.id.timeText);
            holder.timeText2 = (TextView)v.findViewById(R.id.timeText2);
            holder.contentsText = (TextView) v.findViewById(R.id.contents);
            holder.imgPicture.setVisibility(View.GONE);
            v.setTag(holder);
        } else {
            // A non-null v must be a view this adapter inflated, because only those carry a
            // ViewHolder tag.
            holder = (ViewHolder) v.getTag();
        }

        if (p != null) {
            //프로필 이미지 불러오기
            final String userId = p.getUserId();
            // userId, type and imgurl are final locals so the fetch thread below captures this
            // row's values, not the holder's later state.
            final int type = p.getContentsType();
            final String imgurl = p.getUserImgUrl();

            // The null check runs before equals, so a null or empty userId always takes the
            // default-image path, as does an id not yet cached.
            if (userId == null || userId.equals("") || !mData.userImgMap.containsKey(userId)) {

                holder.imgProfile.setImageResource(R.drawable.default_profile);
                // The fetch runs off the UI thread. This row keeps default_profile until a later
                // getView finds userId in userImgMap.
                Thread t = new Thread() {
                    public void run() {
                        imgManager.getAndSaveUserImgs(userId, type, imgurl);
                    }
                };
                t.start();
            } else {
                holder.imgProfile.setImageDrawable(mData.userImgMap.get(userId));
            }

            // RSS rows hide the picture and profile frame and show their time in timeText2 inside
            // dateLayout instead of timeText.
            if (p.getContentsType() == StaticData.RSS) {
                holder.imgPicture.setVisibility(View.GONE);
                holder.profileBg.setVisibility(View.GONE);

                // "MM-dd HH:mm" gives two-digit month and day plus a 24-hour time. A new formatter
                // is built per call, since SimpleDateFormat instances are not thread-safe to
                // share.
                SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd HH:mm");
                holder.timeText.setVisibility(View.GONE);
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.timeText2.setTypeface(mData.font);
                // A null created time shows no time, not the recycled row's.
                holder.timeText2.setText(p.getCreatedTime() == null ? "" : fmt2.format(p.getCreatedTime()));
            }else if(p.getContentsType()==StaticData.NAVER || p.getContentsType()==StaticData.NAVERLIST){
                // NAVER and NAVERLIST rows hide the profile frame but use timeText, so dateLayout
                // is hidden.
                holder.imgPicture.setVisibility(View.GONE);
                holder.profileBg.setVisibility(View.GONE);

                SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd HH:mm");
                holder.timeText.setTypeface(mData.font);
                holder.timeText.setText(p.getCreatedTime() == null ? "" : fmt2.format(p.getCreatedTime()));
                holder.timeText.setVisibility(View.VISIBLE);
                holder.dateLayout.setVisibility(View.GONE);
            } else {
                // All other types show the profile frame at a scaled 78x78 size.
                holder.profileBg.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        calWidth(78),
                        calWidth(78));
                holder.profileBg.setLayoutParams(lp);

                // An empty image URL hides the picture; otherwise default_profile is shown as a
                // placeholder.
                if (p.getImgUrl().equals(""))
                    holder.imgPicture.setVisibility(View.GONE);
                else {
                    holder.imgPicture.setImageResource(R.drawable.default_profile);
                    holder.imgPicture.setVisibility(View.VISIBLE);
                }

                SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd HH:mm");
                holder.timeText.setTypeface(mData.font);
                holder.timeText.setText(p.getCreatedTime() == null ? "" : fmt2.format(p.getCreatedTime()));

                holder.timeText.setVisibility(View.VISIBLE);
                holder.dateLayout.setVisibility(View.GONE);
            }


            // Text sizes and line spacing are reapplied each bind using the 720px scale; 33
            // becomes 49px on a 1080px-wide display.
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(33));
            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            holder.nameText.setLineSpacing(calWidth(45), 0);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(27));
            holder.timeText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(27));

            // A corner badge appears only when the screen type is ALL. It is 57 scaled units
            // square, pinned bottom-right.
            if(mData.screenType==StaticData.ALL){
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        calWidth(57),
                        calWidth(57));
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;

                holder.imgCorner.setVisibility(View.VISIBLE);
                holder.imgCorner.setLayoutParams(lp);

                // A type not listed in the switch gets no new background, so the badge keeps the
                // one from the recycled row.
                switch (p.getContentsType()) {
                    case StaticData.FACEBOOK:
                        holder.imgCorner.setBackgroundResource(R.drawable.corner_facebook);
                        break;
                    case StaticData.TWITTER:
                        holder.imgCorner.setBackgroundResource(R.drawable.corner_twitter);
                        break;
                    case StaticData.RSS:
                        holder.imgCorner.setBackgroundResource(R.drawable.corner_rss);
                        break;
                    case StaticData.NAVER:
                        holder.imgCorner.setBackgroundResource(R.drawable.corner_naver);
                        break;
                    case StaticData.NAVERLIST:
                        holder.imgCorner.setBackgroundResource(R.drawable.corner_naver);
                        break;
                }
            }else{
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                holder.imgCorner.setVisibility(View.INVISIBLE);
            }

            holder.nameText.setTypeface(mData.font);
            holder.nameText.setText(p.getName());

            holder.contentsText.setTypeface(mData.font);
            holder.contentsText.setLineSpacing(calWidth(45), 0);
            holder.contentsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(33));
            holder.contentsText.setLinkTextColor(0xFF777777);
            holder.contentsText.setTextColor(0xFFA5A5A7);
            // Html.fromHtml turns the message markup into styled text. imgGetter blanks its
            // images, and the null tag handler leaves unknown tags unhandled.
            holder.contentsText.setText(Html.fromHtml(p.getMessage(), imgGetter, null));


            holder.imgPicture.setVisibility(View.GONE);
        }


        return v;
    }


    // scales a size given for a 720px-wide screen to the current display width
    private int calWidth(int width) {
        // Integer division truncates; for example, disWidth 720 returns the input unchanged, and
        // 1080 with 57 gives 85.
        return mData.disWidth * width / 720;
    }

    /**
     * Holds the views found once per inflated row; it is attached with setTag and read back with
     * getTag.
     */
    class ViewHolder {
        RelativeLayout profileBg;
        LinearLayout dateLayout;
        ImageView imgProfile, imgPicture, imgCorner;
        TextView nameText, timeText, timeText2, contentsText;

    }
}

/*
 * Binds a swipeable list of feed items ("dynamics") of several kinds, each row showing the poster,
 * the content, comment and praise counts, and any attachments. For each position, getItemViewType
 * turns the item's type string into a view type and generateView inflates the matching layout.
 * fillValues then looks the full record up by id in the static CacheData lists, or fetches it by
 * POST and caches the reply, before passing it to one of the set* binders. The binders wire head,
 * comment, praise, delete, apply and detail clicks, and extraType turns those features on or off
 * for each screen. praiseOperate and deleteOperate send requests from row buttons and then update
 * the row, the cached records or the adapter's list.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.ChooseJobwantedActivity;
import com.telsano.gdchuanzhang.activity.CommentActivity;
import com.telsano.gdchuanzhang.activity.CompanyActivity;
import com.telsano.gdchuanzhang.activity.DynamicDetailActivity;
import com.telsano.gdchuanzhang.activity.PersonalActivity;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseDynJobwanted;
import com.telsano.gdchuanzhang.entity.ResponseDynLife;
import com.telsano.gdchuanzhang.entity.ResponseDynProject;
import com.telsano.gdchuanzhang.entity.ResponseDynRecruitment;
import com.telsano.gdchuanzhang.entity.ResponseDynReward;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory;
import com.telsano.gdchuanzhang.entity.ResponseMain;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.tools.AreaTool;
import com.telsano.gdchuanzhang.tools.BitOperation;
import com.telsano.gdchuanzhang.tools.CountTimeTool;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
import com.telsano.gdchuanzhang.view.zlistview.BaseSwipeAdapter;
import com.telsano.gdchuanzhang.view.zlistview.DragEdge;
import com.telsano.gdchuanzhang.view.zlistview.ShowMode;
import com.telsano.gdchuanzhang.view.zlistview.ZSwipeItem;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类是动态列表的适配器
 */
public class DynamicListAdapter extends BaseSwipeAdapter {

    protected static final String TAG = "DynamicListAdapter";
    /**
     * Summary items in display order. The constructor stores the reference it is given, so
     * deleteOperate's removals also change the caller's list. Each element supplies only the
     * dynamic id and type string; the full record comes from CacheData or from the network.
     */
    private List<ResponseMain.DynamicMain> data;
    /**
     * Held as an Activity because rows need its layout inflater and string resources, and every
     * click here starts an activity from it.
     */
    private Activity context;
    /**
     * One client shared by every request the adapter sends: detail fetches, position-title
     * lookups, praise toggles and deletes.
     */
    private HttpUtils httpUtils;
    /**
     * Loads video preview frames in setAtt; head images go through ImageLoader and grid images
     * through DynamicImageGridAdapter instead.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Screen mode, one of the TYPE_ constants below; getItemViewType and the binders compare
     * against it to decide which widgets are wired or shown.
     */
    private int extraType;
    /**
     * Day-precision pattern that setProject uses to print a project's start and end.
     */
    private SimpleDateFormat sdf;

    /**
     * Default mode: heads are not clickable, no delete icon is shown, and recruitment rows use the
     * full layout.
     */
    public static final int TYPE_NONE = 0;
    /**
     * Head images open the poster's personal or company page through onHeadClick.
     */
    public static final int TYPE_HEAD_CANCLICK = 1;
    /**
     * Recruitment items take view type 6 and the compact layout, which skips the head, counts,
     * delete icon and attachments.
     */
    public static final int TYPE_RECRUITMENT_SIMPLE = 2;
    /**
     * Shows the delete icon on life, recruitment, reward, project and jobwanted rows; the icon
     * calls deleteOperate.
     */
    public static final int TYPE_CANDELETE = 3;
    /**
     * Jobwanted rows become selectable (see chooesedId), also show the delete icon, and hide their
     * comment and praise counts.
     */
    public static final int TYPE_APPLY = 4;

    /**
     * extraType should be one of the TYPE_ constants. Any other value behaves like TYPE_NONE,
     * because every check compares against one specific constant.
     */
    public DynamicListAdapter(Activity context, List<ResponseMain.DynamicMain> data, int extraType) {
        this.context = context;
        this.data = data;
        this.extraType = extraType;
        httpUtils = new HttpUtils();
        bitmapUtils = new BitmapUtils(context, Constants.IMG_PATH, 0.4f);
        // Built without an explicit time zone, so project dates print in the device's default
        // zone.
        sdf = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than every value getItemViewType can return (0 to 6), because the list
        // uses the view type to choose which rows to recycle.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // The type string is matched against localized string resources, so server values must
        // equal those resource texts exactly. The type must not be null, because equals is called
        // on it.
        String style = data.get(position).getType();
        // A type string that matches no resource falls through as 0 and is shown with the life
        // layout and binder.
        int type = 0;
        if (style.equals(context.getResources().getString(R.string.dynamic_life))) {
            type = 0;
        } else if (style.equals(context.getResources().getString(R.string.dynamic_job))) {
            type = 1;
        } else if (style.equals(context.getResources().getString(R.string.dynamic_jobwanted))) {
            type = 2;
        } else if (style.equals(context.getResources().getString(R.string.dynamic_recruitment))) {
            // The same recruitment item maps to 6 on compact screens and to 3 elsewhere. That
            // value then selects its layout in generateView and its swipe id in
            // getSwipeLayoutResourceId.
            if (extraType == TYPE_RECRUITMENT_SIMPLE) {
                type = 6;
            } else {
                type = 3;
            }
        } else if (style.equals(context.getResources().getString(R.string.dynamic_reward))) {
            type = 4;
        } else if (style.equals(context.getResources().getString(R.string.dynamic_project))) {
            type = 5;
        }
        return type;
    }

    @Override
    public ResponseMain.DynamicMain getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever deleteOperate removes an item.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must stay in step with generateView: each id names the swipe container inside the layout
        // inflated for the same type. Types 0 and 1 share the life layout and therefore its id,
        // and unknown types fall back to it too.
        int type = getItemViewType(position);
        int id = R.id.item_dynamicLife;
        switch (type) {
            case 0:
                id = R.id.item_dynamicLife;
                break;
            case 1:
                id = R.id.item_dynamicLife;
                break;
            case 2:
                id = R.id.item_dynamicJobwanted;
                break;
            case 3:
                id = R.id.item_dynamicRecruitment;
                break;
            case 4:
                id = R.id.item_dynamicReward;
                break;
            case 5:
                id = R.id.item_dynamicProject;
                break;
            case 6:
                id = R.id.item_dynamicRecruitmentSimple;
                break;
        }
        return id;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_life, parent, false);
                break;
            case 1:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_life, parent, false);
                break;
            case 2:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_jobwanted, parent, false);
                break;
            case 3:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_recruitment, parent, false);
                break;
            case 4:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_reward, parent, false);
                break;
            case 5:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_project, parent, false);
                break;
            case 6:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_recruitment_simple, parent, false);
                break;
            // Needed so that view is definitely assigned. Every value getItemViewType returns
            // already has its own case above.
            default:
                view = context.getLayoutInflater().inflate(R.layout.item_dynamic_life, parent, false);
                break;
        }
        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {
        String url;
        boolean isExist = false;
        int type = getItemViewType(position);
        // The dynamic id is the key into the CacheData lists and also forms the body of any detail
        // request.
        int id = data.get(position).getDynamicId();
        // The row is tagged with the dynamic it shows, so a detail reply that comes back after the
        // row has been reused for another item leaves it alone.
        convertView.setTag(id);

        // The request body {"id": id} is built before the cache check. Each branch that misses the
        // cache posts it to a type-specific URL.
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            params.setBodyEntity(new StringEntity(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each case takes the same steps: look the id up in its cache list, bind at once on a hit,
        // and otherwise POST for the record. Types 0 and 1 share the life cache and binder but use
        // different URLs. Types 3 and 6 share the recruitment cache and binder, which checks
        // extraType itself.
        switch (type) {
            case 0:
            case 1:
                List<ResponseDynLife.DynamicLife> lifes = CacheData.dynamicLife;
                // Linear scan in which the first record with a matching id wins. isExist records
                // the hit so that no request is sent.
                for (ResponseDynLife.DynamicLife dynamicLife : lifes) {
                    if (dynamicLife.getDynamicId() == id) {
                        isExist = true;
                        try {
                            setLife(convertView, position, dynamicLife);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                if (!isExist) {
                    if (type == 1) {
                        url = Constants.url_dynamic_get_job;
                    } else {
                        url = Constants.url_dynamic_get_life;
                    }
                    // A failed request leaves the row unbound and is not retried. Because nothing
                    // was cached, the next fillValues for this id sends the request again.
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            Gson gson = new Gson();
                            // Gson maps the response body onto ResponseDynLife, and getCode and
                            // getData read from that mapping.
                            ResponseDynLife responseDynLife = gson.fromJson(responseInfo.result.toString(), ResponseDynLife.class);
                            // The record is cached and bound only when
                            // ResponseCodeUtil.DealWithCode accepts the response code.
                            if (ResponseCodeUtil.DealWithCode(context, responseDynLife.getCode())) {
                                ResponseDynLife.DynamicLife dynamicLife = responseDynLife.getData();
                                // Cached before binding, so later binds of this id, and praise
                                // updates in praiseOperate, find the record without another
                                // request.
                                CacheData.dynamicLife.add(dynamicLife);
                                // The tag holds an autoboxed Integer, and id is boxed again for
                                // equals, so values rather than references are compared. For
                                // example, a row tagged 42 is filled only if it still shows
                                // dynamic 42.
                                if (convertView.getTag().equals(id)) {
                                    try {
                                        setLife(convertView, position, dynamicLife);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case 2:
                List<ResponseDynJobwanted.DynamicJobwanted> wanteds = CacheData.dynamicJobwanted;
                for (final ResponseDynJobwanted.DynamicJobwanted dynamicJobwanted : wanteds) {
                    if (dynamicJobwanted.getDynamicId() == id) {
                        isExist = true;
                        try {
                            setJobwanted(convertView, position, dynamicJobwanted);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

                if (!isExist) {
                    // Jobwanted records come from their own endpoint; the reply is checked, cached
                    // and bound the same way as in the life case.
                    url = Constants.url_dynamic_get_jobwanted;
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            Gson gson = new Gson();
                            ResponseDynJobwanted responseDynJobwanted = gson.fromJson(responseInfo.result.toString(), ResponseDynJobwanted.class);
                            if (ResponseCodeUtil.DealWithCode(context, responseDynJobwanted.getCode())) {
                                ResponseDynJobwanted.DynamicJobwanted dynamicJobwanted = responseDynJobwanted.getData();
                                CacheData.dynamicJobwanted.add(dynamicJobwanted);
                                if (convertView.getTag().equals(id)) {
                                    try {
                                        setJobwanted(convertView, position, dynamicJobwanted);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case 3:
            case 6:
                // Both recruitment view types read and fill this one cache. A record fetched for a
                // compact row is therefore reused by a full row, and the other way round.
                List<ResponseDynRecruitment.DynamicRecruitment> recruitments = CacheData.dynamicRecruitment;
                for (final ResponseDynRecruitment.DynamicRecruitment dynamicRecruitment : recruitments) {
                    if (dynamicRecruitment.getDynamicId() == id) {
                        isExist = true;
                        try {
                            setRecruitment(convertView, position, dynamicRecruitment);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                if (!isExist) {
                    // setRecruitment reads extraType itself, so the compact and full layouts share
                    // this fetch and binder.
                    url = Constants.url_dynamic_get_recruitment;
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            Gson gson = new Gson();
                            ResponseDynRecruitment responseDynRecruitment = gson.fromJson(responseInfo.result.toString(), ResponseDynRecruitment.class);
                            if (ResponseCodeUtil.DealWithCode(context, responseDynRecruitment.getCode())) {
                                ResponseDynRecruitment.DynamicRecruitment dynamicRecruitment = responseDynRecruitment.getData();
                                CacheData.dynamicRecruitment.add(dynamicRecruitment);
                                if (convertView.getTag().equals(id)) {
                                    try {
                                        setRecruitment(convertView, position, dynamicRecruitment);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case 4:
                // Reward records use their own cache list, endpoint and binder, with the same tag
                // check before binding.
                List<ResponseDynReward.DynamicReward> rewards = CacheData.dynamicReward;
                for (final ResponseDynReward.DynamicReward dynamicReward : rewards) {
                    if (dynamicReward.getDynamicId() == id) {
                        isExist = true;
                        try {
                            setReward(convertView, position, dynamicReward);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                if (!isExist) {
                    url = Constants.url_dynamic_get_reward;
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            Gson gson = new Gson();
                            ResponseDynReward responseDynReward = gson.fromJson(responseInfo.result.toString(), ResponseDynReward.class);
                            if (ResponseCodeUtil.DealWithCode(context, responseDynReward.getCode())) {
                                ResponseDynReward.DynamicReward dynamicReward = responseDynReward.getData();
                                CacheData.dynamicReward.add(dynamicReward);
                                if (convertView.getTag().equals(id)) {
                                    try {
                                        setReward(convertView, position, dynamicReward);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case 5:
                // Project records follow the same cache-then-fetch steps through
                // CacheData.dynamicProject and setProject.
                List<ResponseDynProject.DynamicProject> projects = CacheData.dynamicProject;
                for (final ResponseDynProject.DynamicProject dynamicProject : projects) {
                    if (dynamicProject.getDynamicId() == id) {
                        isExist = true;
                        try {
                            setProject(convertView, position, dynamicProject);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                if (!isExist) {
                    url = Constants.url_dynamic_get_project;
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            Gson gson = new Gson();
                            ResponseDynProject responseDynProject = gson.fromJson(responseInfo.result.toString(), ResponseDynProject.class);
                            if (ResponseCodeUtil.DealWithCode(context, responseDynProject.getCode())) {
                                ResponseDynProject.DynamicProject dynamicProject = responseDynProject.getData();
                                CacheData.dynamicProject.add(dynamicProject);
                                if (convertView.getTag().equals(id)) {
                                    try {
                                        setProject(convertView, position, dynamicProject);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
                break;

        }
    }

    public interface OnDataIsEmptyCallback {
        void isEmpty(int getCount);
    }

    public void onDataIsEmptyCallback(OnDataIsEmptyCallback dataIsEmptyCallback) {

    }

    /**
     * The head image is clicked
     */
    View.OnClickListener onHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every binder sets this Head tag just before attaching the listener, and only in
            // TYPE_HEAD_CANCLICK mode.
            Head head = (Head) view.getTag();
            // Kinds other than "User" and "Company" do nothing. Both pages receive the poster's id
            // under the "id" extra.
            if (head.Type.equals("User")) {
                context.startActivity(new Intent(context, PersonalActivity.class).putExtra("id", head.id));
            } else if (head.Type.equals("Company")) {
                context.startActivity(new Intent(context, CompanyActivity.class).putExtra("id", head.id));
            }
        }
    };

    /**
     * Tag data of a clickable head image
     */
    class Head {
        /**
         * Poster's user or company id, passed on as the "id" extra.
         */
        int id;
        /**
         * Poster kind taken from the record's getUserType and compared case-sensitively with
         * "User" and "Company".
         */
        String Type;
    }

    /**
     * Binds a life or job record to its row and wires the row's clicks. position is kept for the
     * swipe id lookup, the "style" extras and deletion.
     */
    private void setLife(View convertView, final int position, final ResponseDynLife.DynamicLife dynamicLife) throws UnsupportedEncodingException {
        // A record without a type is shown as a not-found placeholder, and nothing else in the row
        // is bound or wired.
        if (dynamicLife.getType() == null) {
            convertView.setBackgroundResource(R.drawable.not_found_dynamic);
        } else {
            // Finds the swipe container through the id that getSwipeLayoutResourceId gives for
            // this position, which matches the layout generateView inflated.
            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
            ImageView img_head = ((ImageView) convertView.findViewById(R.id.img_head));
            // A 70x70 thumbnail path is appended to the stored image URL; the display options come
            // from MyApplication.
            ImageLoader.getInstance().displayImage(dynamicLife.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
            // Head images carry a Head tag and a click listener only in TYPE_HEAD_CANCLICK mode.
            if (extraType == TYPE_HEAD_CANCLICK) {
                Head head = new Head();
                head.id = dynamicLife.getUserId();
                head.Type = dynamicLife.getUserType();
                img_head.setTag(head);
                img_head.setOnClickListener(onHeadClick);
            }

            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(dynamicLife.getName());
            TextView tv_business = (TextView) convertView.findViewById(R.id.tv_business);
            tv_business.setText(dynamicLife.getSubTitle());

            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            // Hidden when there is no description and shown again otherwise, since rows are recycled.
            if (TextUtils.isEmpty(dynamicLife.getDescription())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(dynamicLife.getDescription());
                tv_content.setVisibility(View.VISIBLE);
            }

            // The action panel pulls out from the right edge when the row is swiped, and the top
            // label's click toggles it open or shut.
            swipeItem.setShowMode(ShowMode.PullOut);
            swipeItem.setDragEdge(DragEdge.Right);
            TextView tv_topLabel = (TextView) convertView.findViewById(R.id.tv_topLabel);
            // The label text is set here only for items of type Job.
            if (dynamicLife.getType().equals("Job")) {
                tv_topLabel.setText("工作");
            }
            tv_topLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeItem.getOpenStatus() == ZSwipeItem.Status.Open) {
                        swipeItem.close(true);
                    } else {
                        swipeItem.open(true);
                    }
                }
            });

            TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            // Appending "" turns the count into text. An int passed straight to setText would be
            // read as a string resource id instead.
            tv_comment.setText(dynamicLife.getComment() + "");
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment screen receives the dynamic id under "id" and the row's current
                    // view type under "style".
                    context.startActivity(new Intent(context, CommentActivity.class).putExtra("id", dynamicLife.getDynamicId()).putExtra("style", getItemViewType(position)));
                }
            });
            final CheckedTextView tv_praise = (CheckedTextView) convertView.findViewById(R.id.tv_praise);
            tv_praise.setText(dynamicLife.getPraise() + "");
            // Only the value 1 marks the item as praised by the current user; any other value
            // leaves the box unchecked. praiseOperate later reads this checked state to choose
            // between the add and delete URLs.
            int isPraise = dynamicLife.getIsPraise();
            if (isPraise == 1) {
                tv_praise.setChecked(true);
            } else {
                tv_praise.setChecked(false);
            }
            tv_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItemViewType runs at click time, so the style passed matches the item at
                    // this position when the tap happens.
                    praiseOperate(dynamicLife.getDynamicId(), tv_praise, getItemViewType(position));
                }
            });

            if (extraType == TYPE_CANDELETE) {
                ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_deldete);
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time and handed to deleteOperate, which
                        // removes that index from data once the server accepts.
                        deleteOperate(dynamicLife.getDynamicId(), position);
                    }
                });
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            MeasuredGridView gv = (MeasuredGridView) convertView.findViewById(R.id.gridView);
            RelativeLayout layout_img = (RelativeLayout) convertView.findViewById(R.id.layout_img);
            List<Att> atts = dynamicLife.getAtt();
            // setAtt hides both attachment areas, then shows the grid or video preview that this
            // record's attachments need.
            setAtt(atts, img, layout_img, gv);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only life rows pass the whole record as JSON under "data"; the other binders
                    // send only "style" and "id".
                    context.startActivity(new Intent(context, DynamicDetailActivity.class)
                            .putExtra("data", new Gson().toJson(dynamicLife)).
                            putExtra("style", getItemViewType(position)).putExtra("id", dynamicLife.getDynamicId()));
                }
            });
        }
    }

    /**
     * Binds a jobwanted record in the same pattern as setLife for the head, swipe panel, counts
     * and attachments, and adds title, location, salary, experience, education and tags.
     */
    private void setJobwanted(View convertView, final int position, final ResponseDynJobwanted.DynamicJobwanted dynamicJobwanted) throws UnsupportedEncodingException {
        if (dynamicJobwanted.getType() == null) {
            convertView.setBackgroundResource(R.drawable.not_found_dynamic);
        } else {
            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
            ImageView img_head = ((ImageView) convertView.findViewById(R.id.img_head));
            ImageLoader.getInstance().displayImage(dynamicJobwanted.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
            if (extraType == TYPE_HEAD_CANCLICK) {
                Head head = new Head();
                head.id = dynamicJobwanted.getUserId();
                head.Type = dynamicJobwanted.getUserType();
                img_head.setTag(head);
                img_head.setOnClickListener(onHeadClick);
            }

            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(dynamicJobwanted.getName());
            TextView tv_business = (TextView) convertView.findViewById(R.id.tv_business);
            tv_business.setText(dynamicJobwanted.getSubTitle());
            swipeItem.setShowMode(ShowMode.PullOut);
            swipeItem.setDragEdge(DragEdge.Right);
            TextView tv_topLabel = (TextView) convertView.findViewById(R.id.tv_topLabel);
            tv_topLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeItem.getOpenStatus() == ZSwipeItem.Status.Open) {
                        swipeItem.close(true);
                    } else {
                        swipeItem.open(true);
                    }
                }
            });

            TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            tv_comment.setText(dynamicJobwanted.getComment() + "");
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, CommentActivity.class).putExtra("id", dynamicJobwanted.getDynamicId()).putExtra("style", getItemViewType(position)));
                }
            });
            final CheckedTextView tv_praise = (CheckedTextView) convertView.findViewById(R.id.tv_praise);
            tv_praise.setText(dynamicJobwanted.getPraise() + "");
            int isPraise = dynamicJobwanted.getIsPraise();
            if (isPraise == 1) {
                tv_praise.setChecked(true);
            } else {
                tv_praise.setChecked(false);
            }
            tv_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praiseOperate(dynamicJobwanted.getDynamicId(), tv_praise, getItemViewType(position));
                }
            });

            // Jobwanted rows show the delete icon in TYPE_APPLY mode as well as in TYPE_CANDELETE
            // mode.
            if (extraType == TYPE_CANDELETE || extraType == TYPE_APPLY) {
                ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_deldete);
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOperate(dynamicJobwanted.getDynamicId(), position);
                    }
                });
            }

            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_title.setText(dynamicJobwanted.getTitle());

            // AreaTool maps the location id to an array of titles, and only its third entry is
            // shown. The city text is left untouched when the array is null or that entry is
            // empty.
            String[] areaArr = AreaTool.getTitleFromId(context, dynamicJobwanted.getJobLocation());
            if (areaArr != null) {
                if (!TextUtils.isEmpty(areaArr[2])) {
                    TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    tv_city.setText(areaArr[2]);
                }
            }

            TextView tv_salary = (TextView) convertView.findViewById(R.id.tv_salary);
            // Salary, experience and education are indexes into the CacheData label arrays. Each
            // must lie within its array's bounds, or an ArrayIndexOutOfBoundsException is thrown.
            tv_salary.setText(CacheData.ARRAY_SALARY[dynamicJobwanted.getSalary()]);
            TextView tv_experience = (TextView) convertView.findViewById(R.id.tv_experience);
            tv_experience.setText(CacheData.ARRAY_EXPERIENCE[dynamicJobwanted.getExperience()]);
            TextView tv_education = (TextView) convertView.findViewById(R.id.tv_education);
            tv_education.setText(CacheData.ARRAY_EDUCATION[dynamicJobwanted.getEducation()]);
            FlowLayout flowLayout = (FlowLayout) convertView.findViewById(R.id.flowLayout);
            String allTag = dynamicJobwanted.getTag();
            if (!TextUtils.isEmpty(allTag)) {
                // Tag ids arrive comma-separated: "3,7" gives ids 3 and 7, and each is replaced by
                // the title of the CacheData.tag entry with that id. Each piece must be a plain
                // integer, since Integer.parseInt throws on text such as " 7". An id with no
                // matching tag leaves null at its index.
                String[] tagId = allTag.split(",");
                String[] tagStr = new String[tagId.length];

                for (int i = 0; i < tagId.length; i++) {
                    for (ResponseTag.Tag tag : CacheData.tag) {
                        if (Integer.parseInt(tagId[i]) == tag.getId()) {
                            tagStr[i] = tag.getTitle();
                            break;
                        }
                    }
                }
                flowLayout.SetLabel(tagStr, context, 1);
                flowLayout.setVisibility(View.VISIBLE);
            } else {
                // Items without tags hide the flow layout entirely instead of showing an empty
                // one.
                flowLayout.setVisibility(View.GONE);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            MeasuredGridView gv = (MeasuredGridView) convertView.findViewById(R.id.gridView);
            RelativeLayout layout_img = (RelativeLayout) convertView.findViewById(R.id.layout_img);
            List<Att> atts = dynamicJobwanted.getAtt();
            setAtt(atts, img, layout_img, gv);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In TYPE_APPLY mode a tap selects the row instead of opening the detail page.
                    // The row's id becomes chooesedId, its itemView gets a purple outline, and the
                    // view chosen before loses its background, so one row is marked at a time.
                    if (extraType == TYPE_APPLY) {
                        View itemView = convertView.findViewById(R.id.itemView);
                        chooesedId = dynamicJobwanted.getDynamicId();
                        itemView.setBackgroundResource(R.drawable.shape_stroke_purple);
                        if (chooesedView != null && chooesedView != itemView) {
                            chooesedView.setBackgroundResource(0);
                        }
                        chooesedView = itemView;
                    } else {
                        context.startActivity(new Intent(context, DynamicDetailActivity.class)
                                .putExtra("style", getItemViewType(position)).
                                putExtra("id", dynamicJobwanted.getDynamicId()));
                    }
                }
            });

            // Apply mode hides the comment and praise counts; their listeners stay attached to the
            // hidden views.
            if (extraType == TYPE_APPLY) {
                tv_comment.setVisibility(View.GONE);
                tv_praise.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dynamic id of the jobwanted row picked in TYPE_APPLY mode; it stays -1 until the first tap.
     */
    private int chooesedId = -1;

    /**
     * Returns -1 when nothing has been chosen, otherwise the dynamic id of the most recently
     * tapped row.
     */
    public int getChoosedId() {
        return chooesedId;
    }

    /**
     * The highlighted itemView, kept so its outline can be cleared when another row is chosen.
     */
    private View chooesedView;

    /**
     * Binds a recruitment record in either the full or the compact layout. The title, position,
     * salary, experience, education, location, apply button, tags and detail click are bound in
     * both.
     */
    private void setRecruitment(View convertView, final int position, final ResponseDynRecruitment.DynamicRecruitment dynamicRecruitment) throws UnsupportedEncodingException {
        if (dynamicRecruitment.getType() == null) {
            convertView.setBackgroundResource(R.drawable.not_found_dynamic);
        } else {
            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));

            // Compact rows skip the head, name, comment and praise counts, delete icon and
            // attachments, because their layout is bound without them.
            if (extraType != TYPE_RECRUITMENT_SIMPLE) {
                ImageView img_head = (ImageView) convertView.findViewById(R.id.img_head);
                ImageLoader.getInstance().displayImage(dynamicRecruitment.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
                if (extraType == TYPE_HEAD_CANCLICK) {
                    Head head = new Head();
                    head.id = dynamicRecruitment.getUserId();
                    head.Type = dynamicRecruitment.getUserType();
                    img_head.setTag(head);
                    img_head.setOnClickListener(onHeadClick);
                }

                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                tv_name.setText(dynamicRecruitment.getName());
                TextView tv_business = (TextView) convertView.findViewById(R.id.tv_business);
                tv_business.setText(dynamicRecruitment.getSubTitle());

                TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                tv_comment.setText(dynamicRecruitment.getComment() + "");
                tv_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, CommentActivity.class).putExtra("id", dynamicRecruitment.getDynamicId()).putExtra("style", getItemViewType(position)));
                    }
                });
                final CheckedTextView tv_praise = (CheckedTextView) convertView.findViewById(R.id.tv_praise);
                tv_praise.setText(dynamicRecruitment.getPraise() + "");
                int isPraise = dynamicRecruitment.getIsPraise();
                if (isPraise == 1) {
                    tv_praise.setChecked(true);
                } else {
                    tv_praise.setChecked(false);
                }
                tv_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        praiseOperate(dynamicRecruitment.getDynamicId(), tv_praise, getItemViewType(position));
                    }
                });

                if (extraType == TYPE_CANDELETE) {
                    ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_deldete);
                    img_delete.setVisibility(View.VISIBLE);
                    img_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOperate(dynamicRecruitment.getDynamicId(), position);
                        }
                    });
                }

                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                MeasuredGridView gv = (MeasuredGridView) convertView.findViewById(R.id.gridView);
                RelativeLayout layout_img = (RelativeLayout) convertView.findViewById(R.id.layout_img);
                List<Att> atts = dynamicRecruitment.getAtt();
                setAtt(atts, img, layout_img, gv);
            }
            swipeItem.setShowMode(ShowMode.PullOut);
            swipeItem.setDragEdge(DragEdge.Right);
            TextView tv_topLabel = (TextView) convertView.findViewById(R.id.tv_topLabel);
            tv_topLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeItem.getOpenStatus() == ZSwipeItem.Status.Open) {
                        swipeItem.close(true);
                    } else {
                        swipeItem.open(true);
                    }
                }
            });

            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_title.setText(dynamicRecruitment.getTitle());
            final TextView tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            // BitOperation.parseIntToArray unpacks the position value, and the second entry of the
            // result is the position id that gets looked up.
            int[] posArray = BitOperation.parseIntToArray(dynamicRecruitment.getPosition());
            if (posArray != null && posArray.length != 0) {
                int posId = posArray[1];

                // A separate request body carries the position id. An UnsupportedEncodingException
                // from StringEntity is not caught here; it leaves through this method's throws
                // clause, and fillValues prints it.
                RequestParams params = new RequestParams();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", posId);
                    params.setBodyEntity(new StringEntity(jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The position title is fetched on each bind and written to tv_position when the
                // reply's code is accepted. A JSON error is printed and leaves the text as it was.
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.jobs.example/position/query?dev=Android", params, new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseInfo.result.toString());
                            if (ResponseCodeUtil.DealWithCode(context, jsonObject.getInt("code"))) {
                                tv_position.setText(jsonObject.getJSONObject("data").getString("Title"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            TextView tv_salary = (TextView) convertView.findViewById(R.id.tv_salary);
            tv_salary.setText(CacheData.ARRAY_SALARY[dynamicRecruitment.getSalary()]);
            TextView tv_experience = (TextView) convertView.findViewById(R.id.tv_experience);
            // Recruitment experience comes from getJobExperience, whereas jobwanted rows use
            // getExperience; both index the same label array.
            tv_experience.setText(CacheData.ARRAY_EXPERIENCE[dynamicRecruitment.getJobExperience()]);
            TextView tv_education = (TextView) convertView.findViewById(R.id.tv_education);
            tv_education.setText(CacheData.ARRAY_EDUCATION[dynamicRecruitment.getEducation()]);


            // Same location lookup as in jobwanted rows, here written to tv_address.
            String[] areaArr = AreaTool.getTitleFromId(context, dynamicRecruitment.getJobLocation());
            if (areaArr != null) {
                if (!TextUtils.isEmpty(areaArr[2])) {
                    TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                    tv_address.setText(areaArr[2]);
                }
            }

            TextView tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            tv_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts ChooseJobwantedActivity with this posting's dynamic id and the
                    // poster's user id, passed as "companyId".
                    context.startActivity(new Intent(context,
                            ChooseJobwantedActivity.class)
                            .putExtra("dynamicId", dynamicRecruitment.getDynamicId())
                            .putExtra("companyId", dynamicRecruitment.getUserId()));
                }
            });

            FlowLayout flowLayout = (FlowLayout) convertView.findViewById(R.id.flowLayout);
            String allTag = dynamicRecruitment.getTag();
            if (!TextUtils.isEmpty(allTag)) {
                // Tag ids are resolved to titles exactly as in setJobwanted.
                String[] tagId = allTag.split(",");
                String[] tagStr = new String[tagId.length];

                for (int i = 0; i < tagId.length; i++) {
                    for (ResponseTag.Tag tag : CacheData.tag) {
                        if (Integer.parseInt(tagId[i]) == tag.getId()) {
                            tagStr[i] = tag.getTitle();
                            break;
                        }
                    }
                }
                flowLayout.SetLabel(tagStr, context, 1);
                flowLayout.setVisibility(View.VISIBLE);
            } else {
                flowLayout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, DynamicDetailActivity.class)
                            .putExtra("style", getItemViewType(position)).putExtra("id", dynamicRecruitment.getDynamicId()));
                }
            });
        }
    }

    /**
     * Binds a reward record: title, sum, time left or ended state, category and description, plus
     * the shared head, swipe, count, delete and detail wiring.
     */
    private void setReward(View convertView, final int position, final ResponseDynReward.DynamicReward dynamicReward) throws UnsupportedEncodingException {
        if (dynamicReward.getType() == null) {
            convertView.setBackgroundResource(R.drawable.not_found_dynamic);
        } else {
            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
            ImageView img_head = ((ImageView) convertView.findViewById(R.id.img_head));
            ImageLoader.getInstance().displayImage(dynamicReward.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
            if (extraType == TYPE_HEAD_CANCLICK) {
                Head head = new Head();
                head.id = dynamicReward.getUserId();
                head.Type = dynamicReward.getUserType();
                img_head.setTag(head);
                img_head.setOnClickListener(onHeadClick);
            }

            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(dynamicReward.getName());
            TextView tv_business = (TextView) convertView.findViewById(R.id.tv_business);
            tv_business.setText(dynamicReward.getSubTitle());
            swipeItem.setShowMode(ShowMode.PullOut);
            swipeItem.setDragEdge(DragEdge.Right);
            TextView tv_topLabel = (TextView) convertView.findViewById(R.id.tv_topLabel);
            tv_topLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeItem.getOpenStatus() == ZSwipeItem.Status.Open) {
                        swipeItem.close(true);
                    } else {
                        swipeItem.open(true);
                    }
                }
            });

            TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            tv_comment.setText(dynamicReward.getComment() + "");
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, CommentActivity.class).putExtra("id", dynamicReward.getDynamicId()).putExtra("style", getItemViewType(position)));
                }
            });
            final CheckedTextView tv_praise = (CheckedTextView) convertView.findViewById(R.id.tv_praise);
            tv_praise.setText(dynamicReward.getPraise() + "");
            int isPraise = dynamicReward.getIsPraise();
            if (isPraise == 1) {
                tv_praise.setChecked(true);
            } else {
                tv_praise.setChecked(false);
            }
            tv_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praiseOperate(dynamicReward.getDynamicId(), tv_praise, getItemViewType(position));
                }
            });

            if (extraType == TYPE_CANDELETE) {
                ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_deldete);
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOperate(dynamicReward.getDynamicId(), position);
                    }
                });
            }


            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_title.setText(dynamicReward.getTitle());
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            // The sum is shown as plain text, without formatting.
            tv_money.setText(dynamicReward.getSum() + "");
            TextView tv_limitTime = (TextView) convertView.findViewById(R.id.tv_limitTime);
            // Expiry is stored in seconds and scaled to milliseconds before it is compared with
            // the clock; the 1000L literal makes the product a long. For example, an expiry of
            // 1,000 seconds becomes 1,000,000 ms, which is already past, so the ended text is
            // shown. A future expiry gets a countdown from CountTimeTool.
            if (dynamicReward.getExpire() * 1000L < System.currentTimeMillis()) {
                tv_limitTime.setText("已结束");
            } else {
                tv_limitTime.setText(CountTimeTool.getTimeFromNowWithChineseUnit(dynamicReward.getExpire() * 1000L));
            }
            TextView tv_category = (TextView) convertView.findViewById(R.id.tv_category);
            // The category value is unpacked like the recruitment position, and its second entry
            // is matched against the second-level industries in CacheData.industry. The loops do
            // not stop at a match, so if several children share the id, the last title wins; if
            // none match, the text is not set.
            int[] categoryArray = BitOperation.parseIntToArray(dynamicReward.getCategory());
            for (ResponseIndustryCategory.Industry industry : CacheData.industry) {
                for (ResponseIndustryCategory.Industry industrySecond : industry.getChild()) {
                    if (industrySecond.getId() == categoryArray[1]) {
                        tv_category.setText(industrySecond.getTitle());
                    }
                }
            }

            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            if (TextUtils.isEmpty(dynamicReward.getDescription())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(dynamicReward.getDescription());
                tv_content.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, DynamicDetailActivity.class).
                            putExtra("style", getItemViewType(position)).putExtra("id", dynamicReward.getDynamicId()));
                }
            });
        }
    }

    /**
     * Binds a project record: title, description, the job title held, and the date span, plus the
     * shared head, swipe, count, delete, attachment and detail wiring.
     */
    private void setProject(View convertView, final int position, final ResponseDynProject.DynamicProject dynamicProject) throws UnsupportedEncodingException {
        if (dynamicProject.getType() == null) {
            convertView.setBackgroundResource(R.drawable.not_found_dynamic);
        } else {
            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
            ImageView img_head = ((ImageView) convertView.findViewById(R.id.img_head));
            ImageLoader.getInstance().displayImage(dynamicProject.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
            if (extraType == TYPE_HEAD_CANCLICK) {
                Head head = new Head();
                head.id = dynamicProject.getUserId();
                head.Type = dynamicProject.getUserType();
                img_head.setTag(head);
                img_head.setOnClickListener(onHeadClick);
            }

            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(dynamicProject.getName());
            TextView tv_business = (TextView) convertView.findViewById(R.id.tv_business);
            tv_business.setText(dynamicProject.getSubTitle());

            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            if (TextUtils.isEmpty(dynamicProject.getDescription())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(dynamicProject.getDescription());
                tv_content.setVisibility(View.VISIBLE);
            }

            swipeItem.setShowMode(ShowMode.PullOut);
            swipeItem.setDragEdge(DragEdge.Right);
            TextView tv_topLabel = (TextView) convertView.findViewById(R.id.tv_topLabel);
            tv_topLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeItem.getOpenStatus() == ZSwipeItem.Status.Open) {
                        swipeItem.close(true);
                    } else {
                        swipeItem.open(true);
                    }
                }
            });

            TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            tv_comment.setText(dynamicProject.getComment() + "");
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, CommentActivity.class).putExtra("id", dynamicProject.getDynamicId()).putExtra("style", getItemViewType(position)));
                }
            });
            final CheckedTextView tv_praise = (CheckedTextView) convertView.findViewById(R.id.tv_praise);
            tv_praise.setText(dynamicProject.getPraise() + "");
            int isPraise = dynamicProject.getIsPraise();
            if (isPraise == 1) {
                tv_praise.setChecked(true);
            } else {
                tv_praise.setChecked(false);
            }
            tv_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praiseOperate(dynamicProject.getDynamicId(), tv_praise, getItemViewType(position));
                }
            });

            if (extraType == TYPE_CANDELETE) {
                ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_deldete);
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOperate(dynamicProject.getDynamicId(), position);
                    }
                });
            }

            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_title.setText(dynamicProject.getTitle());
            TextView tv_totalTima = (TextView) convertView.findViewById(R.id.tv_totalTima);
            // Start and end times are in seconds; they are scaled to milliseconds and printed with
            // sdf, which gives text of the form yyyy.MM.dd-yyyy.MM.dd.
            String startTime = sdf.format(dynamicProject.getStartTime() * 1000L);
            String endTime = sdf.format(dynamicProject.getEndTime() * 1000L);
            tv_totalTima.setText(startTime + "-" + endTime);
            TextView tv_duty = (TextView) convertView.findViewById(R.id.tv_duty);
            tv_duty.setText(dynamicProject.getJobTitle());

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            MeasuredGridView gv = (MeasuredGridView) convertView.findViewById(R.id.gridView);
            RelativeLayout layout_img = (RelativeLayout) convertView.findViewById(R.id.layout_img);
            List<Att> atts = dynamicProject.getAtt();
            setAtt(atts, img, layout_img, gv);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, DynamicDetailActivity.class).
                            putExtra("style", getItemViewType(position)).putExtra("id", dynamicProject.getDynamicId()));
                }
            });
        }
    }


    /**
     * This method is set the attachments
     */
    public void setAtt(List<Att> atts, ImageView img, final ViewGroup parent, MeasuredGridView gv) {
        // Both attachment areas start hidden, so a row with no attachments, or one whose
        // attachments are neither images nor videos, shows neither area.
        gv.setVisibility(View.GONE);
        parent.setVisibility(View.GONE);
        if (atts == null || atts.size() == 0) {
            return;
        }
        // uris keeps attachment positions: the image at index j goes into uris[j], so entries for
        // other styles stay null.
        String[] uris = new String[atts.size()];
        for (int j = 0; j < atts.size(); j++) {
            final Att att = atts.get(j);
            // Style 2 is handled as video. bitmapUtils loads a preview image into img, and tapping
            // the container plays the URI through an ACTION_VIEW intent typed video/mp4. With
            // several videos, each overwrites the one before, so the last is shown.
            if (att.getStyle() == 2) {
                img.setBackgroundResource(R.drawable.bg_rectangle);
                bitmapUtils.display(img, att.getUri() + "?vframe/jpg/offset/1/w/600/h/300");
                parent.setVisibility(View.VISIBLE);
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(att.getUri());
                        intent.setDataAndType(uri, "video/mp4");
                        context.startActivity(intent);
                    }
                });
            } else if (att.getStyle() == 1) {
                // Style 1 attachments are the images for the grid; styles other than 1 and 2 are
                // skipped.
                uris[j] = att.getUri();
            }
        }

        // The grid is shown only when uris[0] holds a non-empty URI, which requires the first
        // attachment to be an image. For example, two image attachments fill uris with two URIs,
        // and the grid is shown with both.
        if (uris != null && !TextUtils.isEmpty(uris[0])) {
            // A new grid adapter is built from the uris array on every bind.
            DynamicImageGridAdapter adapter = new DynamicImageGridAdapter(context, gv, uris);
            gv.setAdapter(adapter);
            gv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the praise state of a dynamic and updates the cached entry
     */
    private void praiseOperate(int id, final CheckedTextView tv_praise, final int style) {
        // The dialog and the disabled button block repeat taps until a reply arrives. Both are
        // reset in onFailure and again at the end of onSuccess.
        final LoadDialog loadDialog = new LoadDialog(context, R.style.dialog);
        loadDialog.show();
        tv_praise.setEnabled(false);
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dynamicid", id);
            params.setBodyEntity(new StringEntity(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "";
        // The checked state at send time chooses the call. Checked means the item is already
        // praised, so the praise is removed; unchecked adds it. onSuccess reads the same state
        // again to flip it.
        if (tv_praise.isChecked()) {
            url = Constants.url_praise_del;
        } else {
            url = Constants.url_praise_add;
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                tv_praise.setEnabled(true);
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result.toString());
                    if (ResponseCodeUtil.DealWithCode(context, jsonObject.getInt("code"))) {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        tv_praise.setEnabled(true);
                        // Example: a checked box showing "12" becomes unchecked and shows "11",
                        // and each cached record with this id drops from 12 to 11 with isPraise 0.
                        // The count is parsed from the box's own text, so that text must still be
                        // a plain integer.
                        if (tv_praise.isChecked()) {
                            tv_praise.setChecked(false);
                            tv_praise.setText(Integer.parseInt(tv_praise.getText().toString()) - 1 + "");
                            // style is the view type at click time. Type 6 needs no case, because
                            // compact recruitment rows never get a praise listener.
                            switch (style) {
                                case 0:
                                case 1:
                                    // Every cached record with this id is updated, not only the
                                    // first, so rebinding from the cache shows the new count and
                                    // state.
                                    for (ResponseDynLife.DynamicLife life : CacheData.dynamicLife) {
                                        if (life.getDynamicId() == id) {
                                            life.setPraise(life.getPraise() - 1);
                                            life.setIsPraise(0);
                                        }
                                    }
                                    break;
                                case 2:
                                    for (ResponseDynJobwanted.DynamicJobwanted jobwanted : CacheData.dynamicJobwanted) {
                                        if (jobwanted.getDynamicId() == id) {
                                            jobwanted.setPraise(jobwanted.getPraise() - 1);
                                            jobwanted.setIsPraise(0);
                                        }
                                    }

                                    break;
                                case 3:
                                    for (ResponseDynRecruitment.DynamicRecruitment recruitment : CacheData.dynamicRecruitment) {
                                        if (recruitment.getDynamicId() == id) {
                                            recruitment.setPraise(recruitment.getPraise() - 1);
                                            recruitment.setIsPraise(0);
                                        }
                                    }
                                    break;
                                case 4:
                                    for (ResponseDynReward.DynamicReward reward : CacheData.dynamicReward) {
                                        if (reward.getDynamicId() == id) {
                                            reward.setPraise(reward.getPraise() - 1);
                                            reward.setIsPraise(0);
                                        }
                                    }
                                    break;
                                case 5:
                                    for (ResponseDynProject.DynamicProject project : CacheData.dynamicProject) {
                                        if (project.getDynamicId() == id) {
                                            project.setPraise(project.getPraise() - 1);
                                            project.setIsPraise(0);
                                        }
                                    }
                                    break;
                            }
                        } else {
                            // Adding a praise checks the box and raises its count by one, for
                            // example from "12" to "13". The cached record mirrors this with
                            // isPraise 1.
                            tv_praise.setChecked(true);
                            tv_praise.setText(Integer.parseInt(tv_praise.getText().toString()) + 1 + "");
                            switch (style) {
                                case 0:
                                case 1:
                                    for (ResponseDynLife.DynamicLife life : CacheData.dynamicLife) {
                                        if (life.getDynamicId() == id) {
                                            life.setPraise(life.getPraise() + 1);
                                            life.setIsPraise(1);
                                        }
                                    }
                                    break;
                                case 2:
                                    for (ResponseDynJobwanted.DynamicJobwanted jobwanted : CacheData.dynamicJobwanted) {
                                        if (jobwanted.getDynamicId() == id) {
                                            jobwanted.setPraise(jobwanted.getPraise() + 1);
                                            jobwanted.setIsPraise(1);
                                        }
                                    }

                                    break;
                                case 3:
                                    for (ResponseDynRecruitment.DynamicRecruitment recruitment : CacheData.dynamicRecruitment) {
                                        if (recruitment.getDynamicId() == id) {
                                            recruitment.setPraise(recruitment.getPraise() + 1);
                                            recruitment.setIsPraise(1);
                                        }
                                    }
                                    break;
                                case 4:
                                    for (ResponseDynReward.DynamicReward reward : CacheData.dynamicReward) {
                                        if (reward.getDynamicId() == id) {
                                            reward.setPraise(reward.getPraise() + 1);
                                            reward.setIsPraise(1);
                                        }
                                    }
                                    break;
                                case 5:
                                    for (ResponseDynProject.DynamicProject project : CacheData.dynamicProject) {
                                        if (project.getDynamicId() == id) {
                                            project.setPraise(project.getPraise() + 1);
                                            project.setIsPraise(1);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed and the button enabled again whether or not the code was
                // accepted or the JSON parsed.
                tv_praise.setEnabled(true);
                loadDialog.dismiss();
            }
        });
    }

    /**
     * Deletes a dynamic on the server, then drops it from this adapter's list.
     */
    private void deleteOperate(final int dynamicId, final int position) {
        // The dialog stays up until the success or failure callback dismisses it.
        final LoadDialog loadDialog = new LoadDialog(context, R.style.dialog);
        loadDialog.show();
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // The dynamic id is sent under "id", the same key the detail requests in fillValues
            // use.
            jsonObject.put("id", dynamicId);
            params.setBodyEntity(new StringEntity(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constants.url_dynamic_del;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject jsonObject = null;
                int code = 0;
                try {
                    jsonObject = new JSONObject(responseInfo.result.toString());
                    code = jsonObject.getInt("code");
                    // When the code is accepted, the item at the bind-time position is removed
                    // from data and the list is redrawn. The CacheData records for this id are
                    // left in place.
                    if (ResponseCodeUtil.DealWithCode(context, code)) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        data.remove(position);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after both accepted and rejected codes, and after a JSON error.
                loadDialog.dismiss();
            }
        });
    }
}

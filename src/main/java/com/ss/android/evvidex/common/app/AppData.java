/*
 * Sizes feed posts and their images for display and binds them into Android views, along with
 * several text and list helpers for the same feed screens. The measuring methods group a flat list
 * into rows of one, two or three items from each item's first-image width/height ratio and write
 * the chosen showWidth/showHeight straight onto each PostCard or ImageEntity. addImageLayout,
 * setImageViewData and setSingleImageViewData then inflate or reuse image layouts and load each
 * picture, with setImageViewData sizing its load from those showWidth/showHeight fields, so the
 * measuring pass has to run before binding. Other methods build the recommendation-reason line
 * with clickable names, lay out liked-site names within the free width, assemble dislike options,
 * size avatar strips and count how many characters fit in a TextView. inst() hands out one shared
 * instance held in a static field.
 */
package com.ss.android.evvidex.common.app;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.SiteAvatarAdapter;
import com.bytedance.common.utility.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.entity.BaseAppData;
import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.DislikeInfo;
import com.ss.android.evvidex.common.model.bean.DislikeListPram;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.RecomEntry;
import com.ss.android.evvidex.common.model.bean.RecomEntryPositon;
import com.ss.android.evvidex.common.model.bean.RecomType;
import com.ss.android.evvidex.common.model.bean.SiteBase;
import com.ss.android.evvidex.common.model.bean.TagCardImage;
import com.ss.android.evvidex.common.model.bean.TitleImageModel;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.JsonUtil;
import com.ss.android.evvidex.feed.model.SiteHeadImageListAdapter;
import com.ss.android.ui.tools.RecycleBin;
import com.ss.android.ui.tools.ViewInflater;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import platform.http.PageLifecycle;
import platform.util.action.Action1;

/**
 * 应用程序的公共数据
 */
public class AppData extends BaseAppData {
    
    /**
     * Shared instance returned by inst(); stays null until the first inst() call.
     */
    protected static AppData mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * there is no locking around the null check.
     */
    public static AppData inst() {
        if (mInstance == null)
            mInstance = new AppData();
        return mInstance;
    }

    //pinterest sytle
    public List<List<PostCard>> measurePinterestPostList(List<PostCard> dataList) {
        // Walks the posts in order and emits rows of one or two posts, returning a list of rows;
        // each post's showWidth/showHeight is written in place on the PostCard itself. A null or
        // empty input gives an empty list.
        List<List<PostCard>> resultList = new ArrayList<>();
        if (dataList == null || dataList.size() == 0) {
            return resultList;
        }
        // The English format keeps at most three fraction digits, so each ratio is rounded before
        // being parsed back; for example a 4000×3000 image gives 1.3333… which becomes 1.333.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        UIUtils.getScreenWidth(EvviDexApplication.instance());
        int listSize = dataList.size();

        for (int i = 0; i < listSize; i++) {
            List<PostCard> items = new ArrayList<>();
            if (i + 1 < listSize) {
                PostCard postItem = dataList.get(i);
                PostCard postItem1 = dataList.get(i + 1);
                double ratio = 1.0d;
                double ratio1 = 1.0d;
                // A text post is never paired here: it goes into a one-post row with ratio 1.0,
                // and the following post is looked at again on the next pass.
                if (!TextUtils.equals("text", postItem.getType())) {
                    if (postItem.getImages().size() > 0) {
                        ImageEntity imgEntity = postItem.getImages().get(0);
                        ratio = Double.valueOf(numberFormat.format((double) imgEntity.width
                                / (double) imgEntity.height));
                    }
                    // When the partner is a text post, the current image post gets a row of its
                    // own and the text post is handled on the next pass.
                    if (!TextUtils.equals("text", postItem1.getType())) {
                        if (postItem1.getImages().size() > 0) {
                            ImageEntity imgEntity = postItem1.getImages().get(0);
                            ratio1 = Double.valueOf(numberFormat.format((double) imgEntity.width
                                    / (double) imgEntity.height));
                        }

                        // This test reduces to "sum of ratios at most about 3.33, or first ratio
                        // under 1.5". Ratios 1.0 and 3.0 sum to 4.0 but still pair because the
                        // first is under 1.5; ratios 2.0 and 2.0 do not pair.
                        if (ratio + ratio1 <= 3.3333333333333335d || ((ratio + ratio1 > 3.3333333333333335d) && ratio < 1.5d)) {
                            //两张图片 等高
                            items = getItemForMeasureDoublePost(items, postItem, ratio, postItem1, ratio1);
                            // Skips the partner already placed in this row; together with the
                            // loop's own increment the next pass starts two posts on.
                            i++;
                        } else {
                            //一张图片
                            items = getItemForMeasureSinglePost(items, postItem, ratio);
                        }
                        resultList.add(items);
                    } else {
                        resultList.add(getItemForMeasureSinglePost(items, postItem, ratio));
                    }
                } else {
                    resultList.add(getItemForMeasureSinglePost(items, postItem, 1.0d));
                }
            } else {
                // A lone final post always gets a one-post row.
                PostCard postItem = dataList.get(i);
                double ratio = 1.0d;
                if (!TextUtils.equals("text", postItem.getType())) {
                    if (postItem.getImages().size() > 0) {
                        ImageEntity imgEntity = postItem.getImages().get(0);
                        ratio = Double.valueOf(numberFormat.format((double) imgEntity.width
                                / (double) imgEntity.height));
                    }
                    items = getItemForMeasureSinglePost(items, postItem, ratio);
                    resultList.add(items);
                } else {
                    resultList.add(getItemForMeasureSinglePost(items, postItem, 1.0d));
                }
            }
        }
        return resultList;
    }

    //瀑布流
    public List<List<PostCard>> getPostCardListForMeasurePost(List<PostCard> dataList) {
        // Same row building as measurePinterestPostList but also tries rows of three, preferring
        // three, then two, then one post at each position. Rows are returned in order and each
        // post's showWidth/showHeight is set in place; null or empty input gives an empty list.
        List<List<PostCard>> resultList = new ArrayList<>();
        if (dataList == null || dataList.size() == 0) {
            return resultList;
        }
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        double width = UIUtils.getScreenWidth(EvviDexApplication.instance());
        // Height used for rows whose ratios are too narrow to fill the width at a common height,
        // two-thirds of the width (720 for a width of 1080).
        double threeImagesMinHeight = width * 2 / 3;

        int listSize = dataList.size();
        for (int i = 0; i < listSize; i++) {
            List<PostCard> items = new ArrayList<>();
            if (i + 2 < listSize) {
                PostCard postItem = dataList.get(i);
                PostCard postItem1 = dataList.get(i + 1);
                PostCard postItem2 = dataList.get(i + 2);
                double ratio = 1.0d;
                double ratio1 = 1.0d;
                double ratio2 = 1.0d;
                // Unlike measurePinterestPostList, a text post here keeps ratio 1.0 and can still
                // be grouped into a two- or three-post row.
                if (!TextUtils.equals("text", postItem.getType())) {
                    if (postItem.getImages().size() > 0) {
                        ImageEntity imgEntity = postItem.getImages().get(0);
                        ratio = Double.valueOf(numberFormat.format((double) imgEntity.width
                                / (double) imgEntity.height));
                    }
                }
                if (!TextUtils.equals("text", postItem1.getType())) {
                    if (postItem1.getImages().size() > 0) {
                        ImageEntity imgEntity = postItem1.getImages().get(0);
                        ratio1 = Double.valueOf(numberFormat.format((double) imgEntity.width
                                / (double) imgEntity.height));
                    }
                }
                if (!TextUtils.equals("text", postItem2.getType())) {
                    if (postItem2.getImages().size() > 0) {
                        ImageEntity imgEntity = postItem2.getImages().get(0);
                        ratio2 = Double.valueOf(numberFormat.format((double) imgEntity.width
                                / (double) imgEntity.height));
                    }
                }

                // Three posts share a row when their ratios add up to at most about 3.33; for
                // example three squares (sum 3.0) qualify, while 1.5, 1.0, 1.0 (sum 3.5) fall
                // through to the pair test.
                if (ratio + ratio1 + ratio2 <= 3.3333333333333335d) {
                    //三张图片 等高
                    if (ratio + ratio1 + ratio2 >= 1.5d) {
                        // A common height that makes the widths add up to the full width; width
                        // 1080 and ratios 1.0, 1.0, 1.0 give height 360 and width 360 for each
                        // post.
                        double uniformLineHigh = width / (ratio + ratio1 + ratio2);
                        postItem.showHeight = uniformLineHigh;
                        postItem.showWidth = uniformLineHigh * ratio;
                        postItem1.showHeight = uniformLineHigh;
                        postItem1.showWidth = uniformLineHigh * ratio1;
                        postItem2.showHeight = uniformLineHigh;
                        postItem2.showWidth = uniformLineHigh * ratio2;
                    } else {
                        // Narrow triples whose ratios add up to less than 1.5 are held at
                        // two-thirds of the screen width in height. The widest post takes whatever
                        // width the other two leave, so the row still fills the screen. Example:
                        // width 1080, ratios 0.4, 0.5, 0.5 give height 720; the first gets 288, the
                        // third 360, and the second (widest on the tie) 1080 − 288 − 360 = 432.
                        postItem.showHeight = threeImagesMinHeight;
                        postItem.showWidth = threeImagesMinHeight * ratio;
                        postItem1.showHeight = threeImagesMinHeight;
                        postItem1.showWidth = threeImagesMinHeight * ratio1;
                        postItem2.showHeight = threeImagesMinHeight;
                        postItem2.showWidth = threeImagesMinHeight * ratio2;
                        double maxRatio = ratio > ratio1 ? ratio : ratio1;
                        if (ratio2 > maxRatio) {
                            maxRatio = ratio2;
                        }
                        if (maxRatio == ratio) {
                            //ratio最大
                            postItem.showWidth = width - postItem1.showWidth - postItem2.showWidth;
                        } else if (maxRatio == ratio1) {
                            //ratio1最大
                            postItem1.showWidth = width - postItem.showWidth - postItem2.showWidth;
                        } else {
                            //ratio2最大
                            postItem2.showWidth = width - postItem.showWidth - postItem1.showWidth;
                        }
                    }
                    items.add(postItem);
                    items.add(postItem1);
                    items.add(postItem2);
                    // Skips both partners already placed in this three-post row.
                    i += 2;

                } else if (ratio + ratio1 <= 3.3333333333333335d || ((ratio + ratio1 > 3.3333333333333335d) && ratio < 1.5d)) {
                    //两张图片 等高
                    items = getItemForMeasureDoublePost(items, postItem, ratio, postItem1, ratio1);
                    i++;
                } else {
                    //一张图片
                    items = getItemForMeasureSinglePost(items, postItem, ratio);
                }
                resultList.add(items);
            } else if (i + 1 < listSize) {
                PostCard postItem = dataList.get(i);
                PostCard postItem1 = dataList.get(i + 1);
                double ratio = 1.0d;
                double ratio1 = 1.0d;
                if (!TextUtils.equals("text", postItem.getType()) && postItem.getImages().size() > 0) {
                    ImageEntity imgEntity = postItem.getImages().get(0);
                    ratio = Double.valueOf(numberFormat.format((double) imgEntity.width
                            / (double) imgEntity.height));
                }
                if (!TextUtils.equals("text", postItem1.getType()) && postItem1.getImages().size() > 0) {
                    ImageEntity imgEntity = postItem1.getImages().get(0);
                    ratio1 = Double.valueOf(numberFormat.format((double) imgEntity.width
                            / (double) imgEntity.height));
                }
                if (ratio + ratio1 <= 3.3333333333333335d || ((ratio + ratio1 > 3.3333333333333335d) && ratio < 1.5d)) {
                    //两张图片 等高
                    items = getItemForMeasureDoublePost(items, postItem, ratio, postItem1, ratio1);
                    i++;
                } else {
                    //一张图片
                    items = getItemForMeasureSinglePost(items, postItem, ratio);
                }
                resultList.add(items);
            } else {
                //一张图片
                PostCard postItem = dataList.get(i);
                // Final remaining post; a text post or one without images keeps ratio 1.0.
                double ratio = 1.0d;
                if (!TextUtils.equals("text", postItem.getType()) && postItem.getImages().size() > 0) {
                    ImageEntity imgEntity = postItem.getImages().get(0);
                    ratio = Double.valueOf(numberFormat.format((double) imgEntity.width
                            / (double) imgEntity.height));
                }
                items = getItemForMeasureSinglePost(items, postItem, ratio);
                resultList.add(items);
            }
        }
        return resultList;
    }

    /*计算两个一张图片的展示*/
    private List<PostCard> getItemForMeasureDoublePost(List<PostCard> items, PostCard postItem, double ratio, PostCard postItem1, double ratio1) {
        // Sizes a pair of posts placed in one row and appends both to items, returning the same
        // list. The three local values are all derived from the width returned by
        // UIUtils.getScreenWidth.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        double width = UIUtils.getScreenWidth(EvviDexApplication.instance());
        double threeImagesMinHeight = width * 2 / 3;
        double singleImagesMinHeight = width * 0.3d;
        // A pair whose ratios sum to the top threshold or more reaches this method only because
        // the first ratio is under 1.5, and then takes the short fixed-height branch below.
        if (ratio + ratio1 < 3.3333333333333335d) {
            //两张图片 等高
            if (ratio + ratio1 < 1.5d) {
                // Width 1080 and ratios 0.5 and 0.6 give height 720 and widths 360 and 432; since
                // 0.5 is not greater than 0.6, the second post is widened to 1080 − 360 = 720. On
                // equal ratios the second post takes the remainder.
                postItem.showHeight = threeImagesMinHeight;
                postItem.showWidth = threeImagesMinHeight * ratio;
                postItem1.showHeight = threeImagesMinHeight;
                postItem1.showWidth = threeImagesMinHeight * ratio1;
                if (ratio > ratio1) {
                    postItem.showWidth = width - postItem1.showWidth;
                } else {
                    postItem1.showWidth = width - postItem.showWidth;
                }
            } else {
                // Width 1080 and ratios 1.5 and 1.5 give a common height of 360 and widths of 540
                // each.
                double uniformLineHigh = width / (ratio + ratio1);
                postItem.showHeight = uniformLineHigh;
                postItem.showWidth = uniformLineHigh * ratio;

                postItem1.showHeight = uniformLineHigh;
                postItem1.showWidth = uniformLineHigh * ratio1;
            }
        } else {
            // Very wide pairs use a height of 0.3 of the width; width 1080 and ratios 1.0 and 3.0
            // give height 324, first width 324 and second width 1080 − 324 = 756.
            postItem.showHeight = singleImagesMinHeight;
            postItem.showWidth = singleImagesMinHeight * ratio;
            postItem1.showHeight = singleImagesMinHeight;
            postItem1.showWidth = width - postItem.showWidth;
        }
        items.add(postItem);
        items.add(postItem1);
        return items;
    }

    /*计算一个一张图片的展示*/
    private List<PostCard> getItemForMeasureSinglePost(List<PostCard> items, PostCard postItem, double ratio) {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        double width = UIUtils.getScreenWidth(EvviDexApplication.instance());
        double threeImagesMinHeight = width * 2 / 3;
        double singleImagesMinHeight = width * 0.3d;
        // A single post always spans the full width. Ratios above about 3.33 get 0.3 of the width
        // as height, ratios under 1.5 get two-thirds of the width, and anything in between keeps
        // its own shape: width 1080 and ratio 2.0 give height 540.
        if (ratio > 3.3333333333333335d || ratio < 1.5d) {
            //一张图片的特殊处理
            postItem.showHeight = ratio > 3.3333333333333335d ? singleImagesMinHeight : threeImagesMinHeight;
            postItem.showWidth = width;
        } else {
            postItem.showHeight = width / ratio;
            postItem.showWidth = width;
        }
        items.add(postItem);
        return items;
    }

    /**
     * Chooses the layout by list size: zero or one element goes to the full-width single-image
     * sizing, two or more to the paired layout. The elements are expected to be ImageEntity or
     * TagCardImage.
     */
    public <T> List<List<T>> getPostCardListForMeasureImages(List<T> dataList) {
        if (dataList.size() <= 1) {
            //单张图片
            return getPostCardListForMeasureSingleImages(dataList);
        }
        //多张图片
        return getPostCardListForMeasureMultiImages(dataList);
    }

    /**
     * Sizes only the first element to the full width and returns it in a one-row, one-item list;
     * an empty input gives an empty list.
     */
    public <T> List<List<T>> getPostCardListForMeasureSingleImages(List<T> dataList) {
        List<List<T>> resultList = new ArrayList<>();
        if (dataList.size() <= 0) {
            return resultList;
        }
        double width = UIUtils.getScreenWidth(EvviDexApplication.instance());
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        List<T> entities = new ArrayList<>();

        T tmpEntity = dataList.get(0);
        ImageEntity imgEntity = null;
        // For a TagCardImage the cover image is measured, so the sizes land on the cover
        // ImageEntity while the returned row holds the TagCardImage itself.
        if (tmpEntity instanceof TagCardImage) {
            TagCardImage ttt = (TagCardImage) tmpEntity;
            imgEntity = ttt.getCover_image();
        }
        if (tmpEntity instanceof ImageEntity) {
            imgEntity = (ImageEntity) tmpEntity;
        }

        double ratio = Double.valueOf(numberFormat.format((double) imgEntity.width
                / (double) imgEntity.height));

        //16:9 3:4
        double imageMaxTobeRatio = 16.0d / 9.0d;
        double imageMinTobeRatio = 3.0d / 4.0d;

        // The displayed ratio is held between 3:4 and 16:9; width 1080 and a 3000×1000 image
        // (ratio 3.0) give height 1080 ÷ (16/9) = 607.5, a 1000×2000 image (0.5) gives 1440.
        if (ratio > imageMaxTobeRatio) {
            imgEntity.showHeight = width / (imageMaxTobeRatio);
        } else if (ratio < imageMinTobeRatio) {
            imgEntity.showHeight = width / (imageMinTobeRatio);
        } else {
            imgEntity.showHeight = width / ratio;
        }

        // The size is written onto the ImageEntity, while the list holds the original element.
        imgEntity.showWidth = width;
        entities.add(tmpEntity);

        resultList.add(entities);
        return resultList;
    }

    /*计算多张图片矩阵排列*/
    public <T> List<List<T>> getPostCardListForMeasureMultiImages(List<T> dataList) {
        // Pairs images into rows with the same ratio rule as the post layouts, falling back to
        // single full-width rows; sizes are written onto each image's ImageEntity (the cover image
        // for a TagCardImage).
        List<List<T>> resultList = new ArrayList<>();
        int listSize = dataList.size();
        if (listSize <= 0) {
            return resultList;
        }
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        UIUtils.getScreenWidth(EvviDexApplication.instance());
        for (int i = 0; i < listSize; i++) {
            List<T> items = new ArrayList<>();
            if (i + 1 < listSize) {
                T tmpEntity1 = dataList.get(i);
                T tmpEntity2 = dataList.get(i + 1);
                ImageEntity imgEntity1=null;
                ImageEntity imgEntity2=null;
                // The second element is cast to the same type as the first, so the list is
                // expected to hold only one of the two kinds.
                if (tmpEntity1 instanceof TagCardImage) {
                    imgEntity1 = ((TagCardImage) tmpEntity1).getCover_image();
                    imgEntity2 = ((TagCardImage) tmpEntity2).getCover_image();
                }
                if (tmpEntity1 instanceof ImageEntity) {
                    imgEntity1 = (ImageEntity) tmpEntity1;
                    imgEntity2 = (ImageEntity) tmpEntity2;
                }

                double ratio = Double.valueOf(numberFormat.format((double) imgEntity1.width
                        / (double) imgEntity1.height));
                double ratio1 = Double.valueOf(numberFormat.format((double) imgEntity2.width
                        / (double) imgEntity2.height));
                // Same pairing test as for posts: sum of ratios at most about 3.33, or first ratio
                // under 1.5.
                if (ratio + ratio1 <= 3.3333333333333335d || ((ratio + ratio1 > 3.3333333333333335d) && ratio < 1.5d)) {
                    //两张图片 等高
                    items = getItemForMeasuredDoubleImage(items, tmpEntity1, ratio, tmpEntity2, ratio1);
                    i++;
                } else {
                    //一张图片
                    items = getMeasureSingleImageItem(items, tmpEntity1, ratio);
                }
                resultList.add(items);
            } else {
                //一张图片
                T tmpEntity = dataList.get(i);
                // A lone final image always gets a single row.
                double ratio = 1.0d;
                ImageEntity imgEntity=null;
                if (tmpEntity instanceof TagCardImage) {
                    imgEntity = ((TagCardImage) tmpEntity).getCover_image();
                }
                if (tmpEntity instanceof ImageEntity) {
                    imgEntity = (ImageEntity) tmpEntity;
                }
                ratio = Double.valueOf(numberFormat.format((double) imgEntity.width
                        / (double) imgEntity.height));
                items = getMeasureSingleImageItem(items, tmpEntity, ratio);
                resultList.add(items);
            }
        }
        return resultList;
    }

    /**
     * Image counterpart of getItemForMeasureDoublePost: the same three height cases with the same
     * numbers, written onto the ImageEntity of each element, while items receives the original
     * elements.
     */
    private <T> List<T> getItemForMeasuredDoubleImage(List<T> items, T tmpEntity1, double ratio, T tmpEntity2, double ratio1) {
        ImageEntity imgEntity1 = null;
        if (tmpEntity1 instanceof ImageEntity) {
            imgEntity1 = (ImageEntity) tmpEntity1;
        } else if (tmpEntity1 instanceof TagCardImage) {
            imgEntity1 = ((TagCardImage) tmpEntity1).getCover_image();
        }
        ImageEntity imgEntity2 = null;
        if (tmpEntity2 instanceof ImageEntity) {
            imgEntity2 = (ImageEntity) tmpEntity2;
        } else if (tmpEntity2 instanceof TagCardImage) {
            imgEntity2 = ((TagCardImage) tmpEntity2).getCover_image();
        }
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        double width = UIUtils.getScreenWidth(EvviDexApplication.instance());
        double threeImagesMinHeight = width * 2 / 3;
        double singleImagesMinHeight = width * 0.3d;
        // Width 1080 and ratios 1.0 and 2.0 sum to 3.0, giving a shared height of 360 and widths
        // 360 and 720.
        if (ratio + ratio1 < 3.3333333333333335d) {
            if (ratio + ratio1 < 1.5d) {
                imgEntity1.showHeight = threeImagesMinHeight;
                imgEntity1.showWidth = threeImagesMinHeight * ratio;
                imgEntity2.showHeight = threeImagesMinHeight;
                imgEntity2.showWidth = threeImagesMinHeight * ratio1;
                if (ratio > ratio1) {
                    imgEntity1.showWidth = width - imgEntity2.showWidth;
                } else {
                    imgEntity2.showWidth = width - imgEntity1.showWidth;
                }
            } else {
                double uniformLineHigh = width / (ratio + ratio1);
                imgEntity1.showHeight = uniformLineHigh;
                imgEntity1.showWidth = uniformLineHigh * ratio;

                imgEntity2.showHeight = uniformLineHigh;
                imgEntity2.showWidth = uniformLineHigh * ratio1;
            }
        } else {
            imgEntity1.showHeight = singleImagesMinHeight;
            imgEntity1.showWidth = singleImagesMinHeight * ratio;
            imgEntity2.showHeight = singleImagesMinHeight;
            imgEntity2.showWidth = width - imgEntity1.showWidth;
        }
        items.add(tmpEntity1);
        items.add(tmpEntity2);
        return items;
    }

    /*计算一个一张图片的展示*/
    public <T> List<T> getMeasureSingleImageItem(List<T> items, T tmpEntity, double ratio) {
        // Single-image sizing for the paired image layout; its limits differ from
        // getItemForMeasureSinglePost in both the narrow threshold and the narrow height.
        ImageEntity imgEntity = null;
        if (tmpEntity instanceof ImageEntity) {
            imgEntity = (ImageEntity) tmpEntity;
        }
        if (tmpEntity instanceof TagCardImage) {
            imgEntity = ((TagCardImage) tmpEntity).getCover_image();
        }
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        double width = UIUtils.getScreenWidth(EvviDexApplication.instance());
        // Here the tall-image height is twice the width and applies only below ratio 0.5; width
        // 1080 and ratio 0.4 give height 2160, ratio 0.8 gives 1080 ÷ 0.8 = 1350, ratio 4.0 gives
        // 324.
        double threeImagesMinHeight = width * 2;
        double singleImagesMinHeight = width * 0.3d;
        if (ratio > 3.3333333333333335d || ratio < 0.5d) {
            //一张图片的特殊处理
            imgEntity.showHeight = ratio > 3.3333333333333335d ? singleImagesMinHeight : threeImagesMinHeight;
            imgEntity.showWidth = width;
        } else {
            imgEntity.showHeight = width / ratio;
            imgEntity.showWidth = width;
        }
        items.add(tmpEntity);
        return items;
    }

    //title Image
    public TitleImageModel getMeasureTitleImage(TitleImageModel titleImage) {
        // Returns null for null input; otherwise sets full-width display sizes on the given model
        // and returns that same object.
        if (titleImage == null) {
            return titleImage;
        }
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        double ratio = Double.valueOf(titleImage.getWidth());
        double ratio1 = (double) titleImage.getHeight();
        ratio = Double.valueOf(numberFormat.format(ratio / ratio1));
        double width = UIUtils.getScreenWidth(EvviDexApplication.instance());
        // Ratios above 5 are capped at a height of a fifth of the width, ratios under 1 are shown
        // square, and others keep their shape: width 1080 and a 2000×1000 image give height 540.
        if (ratio > 5) {
            titleImage.setShowHeight(width / 5);
            titleImage.setShowWidth(width);
        } else if (ratio < 1.0) {
            titleImage.setShowHeight(width);
            titleImage.setShowWidth(width);
        } else {
            titleImage.setShowHeight(width / ratio);
            titleImage.setShowWidth(width);
        }
        return titleImage;
    }

    //blog reason
    public void setBlogRecomReasonText(TextView textView, RecomType recom) {
        // Leaves the view untouched when recom is null or its reason is empty; otherwise the view
        // receives the reason unchanged, since none of the switch branches alters recomText.
        if (recom == null)
            return;
        String recomText = recom.getReason();
        if (TextUtils.isEmpty(recomText)) {
            return;
        }
        switch (recom.getType()) {
            case "text":
                recomText = recom.getReason();
                break;
            case "auto":
                break;
            case "site":
                break;
        }
        textView.setText(recomText);
    }

    /**
     * Rebuilds the layout's content from the reason: the "link" type turns numbered placeholders
     * into clickable names, the "text" type shows the reason as plain text, and any other type
     * leaves the layout empty.
     */
    public void setBlogRecomReason(LinearLayout layout, RecomType recom, float ortherWidth, Action1<ReferenceEntity> bridgeClickAction) {
        if (recom == null)
            return;
        Context context = EvviDexApplication.instance();
        // Clearing happens before the empty-reason check, so an empty reason leaves the layout
        // empty, whereas a null recom returns earlier and keeps the old views.
        layout.removeAllViews();
        String recomText = recom.getReason();

        if (TextUtils.isEmpty(recomText)) {
            return;
        }
        switch (recom.getType()) {
            case "link":
                // Width available for the reason line, which decides when later names are dropped.
                float screenWidth = UIUtils.getScreenWidth(context) - ortherWidth;
                TextView textView = (TextView) ViewInflater.inflate(context, R.layout.comm_textview);
                // Serialises the entry list and parses it back as RecomEntry objects; if parsing
                // yields null the method returns with the layout already cleared.
                List<RecomEntry> recomEntry = JsonUtil.fromJson(JsonUtil.toJson(recom.getEntry()),
                        new TypeToken<List<RecomEntry>>() {
                        }.getType());
                if (recomEntry == null) {
                    return;
                }
                // Matches placeholders such as "{0}" or "{12}", and also "{}" since the digits are
                // optional.
                Pattern _pattern = Pattern.compile("\\{[0-9]*\\}");
                Matcher matcher = _pattern.matcher(recomText);
                List<RecomEntryPositon> entrys = new ArrayList<>();
                int count = 0;
                int templeLength = 0;
                boolean matchCache = false;
                // Placeholders are paired with entries in order and stop at whichever runs out
                // first. For "{0}、{1} liked" with entries "A" and "Bob": "{0}" becomes A at span
                // 0–1, giving "A、{1} liked"; "{1}" is found from index 1 at position 2, span 2–5,
                // giving "A、Bob liked".
                while (matcher.find() && count < recomEntry.size()) {
                    String url = recomEntry.get(count).link;
                    String queue = matcher.group();
                    String nickName = recomEntry.get(count).text;
                    RecomEntryPositon entryPositon = new RecomEntryPositon();
                    // The matcher still scans the original text, so the placeholder is looked up
                    // again in the already edited text, starting after the previous name, to get
                    // its position in the final string.
                    int recomStart = recomText.indexOf(queue, templeLength);
                    entryPositon.link = url;
                    entryPositon.start = recomStart;
                    templeLength = recomStart + nickName.length();
                    entryPositon.end = templeLength;
                    // Once the line has overflowed, each further placeholder is removed together
                    // with its following "、"; for the last entry the placeholder is removed and
                    // "、" is stripped from the text after the last "、". Dropped names get no span.
                    if (matchCache) {
                        if (recomEntry.size() - 1 == count) {
                            recomText = recomText.replace(queue, "");
                            //找到和文字重复的字符， 去除掉
                            String newLastText = recomText.substring(recomText.lastIndexOf("、"), recomText.length());
                            String replaceText = newLastText.replace("、", "");
                            recomText = recomText.replace(newLastText, replaceText);
                        } else {
                            recomText = recomText.replace(queue + "、", "");
                        }
                    } else {
                        //并列文字
                        recomText = recomText.replace(queue, nickName);
                        entrys.add(entryPositon);
                    }
                    // Measured after the replacement, so the name that first reaches the limit is
                    // still shown and only the names after it are dropped.
                    float length = getStrWidth(textView, recomText);
                    if (length >= screenWidth) {
                        matchCache = true;
                    }
                    count++;
                }
                // Each kept name gets a click span and a colour span over its recorded start–end
                // range.
                SpannableStringBuilder style = new SpannableStringBuilder(recomText);
                for (int i = 0; i < entrys.size(); i++) {
                    final RecomEntryPositon recomEntryPositon = entrys.get(i);
                    final int firstPosition = recomEntryPositon.start;
                    int msgEnd = recomEntryPositon.end;
                    final RecomEntryPositon finalrecomPositon = entrys.get(i);
                    style.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A click turns the entry's link into a ReferenceEntity and hands it
                            // to the caller's action.
                            ReferenceEntity	referenceEntity = BridgeUtil.parseWebViewUrl(finalrecomPositon.link);
                            bridgeClickAction.action(referenceEntity);
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Keeps the theme colour but drops the default underline of clickable
                            // text.
                            ds.setUnderlineText(false); //去除下划线
                        }
                    }, firstPosition, msgEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_1)), firstPosition, msgEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(style);
                // Clicks on ClickableSpans are only delivered when the TextView uses a link
                // movement method.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(textView);
                break;
            // Plain reason text without placeholders or links.
            case "text":
                TextView textView2 = (TextView) ViewInflater.inflate(context, R.layout.like_textview);
                textView2.setText(recomText);
                layout.addView(textView2);
                break;
        }
    }

    //喜爱站点权重
    public void setBlogRecomReasonText(Context context, LinearLayout layout, List<SiteEntity> sites, float beforeWidth, float backWidth, View.OnClickListener userInfoClick) {
        // Fills the layout with up to three clickable site names followed by a fixed suffix,
        // stopping early when the names would not fit in the width left after beforeWidth,
        // backWidth and the suffix.
        layout.removeAllViews();
        //计算文字所占宽度
        TextView fix = (TextView) ViewInflater.inflate(context, R.layout.comm_textview);
        int size = sites.size();
        // More than three sites switch to the other suffix string and cap the shown names at
        // three.
        if (size > 3) {
            fix.setText(context.getResources().getString(R.string.likes_tip));
            size = 3;
        } else {
            fix.setText(context.getResources().getString(R.string.like_tip));
        }
        float fixLength = getStrWidth(fix, fix.getText().toString());
        float screenWidth = UIUtils.getScreenWidth(context);
        // Width left for names; for example a screen of 1080 with 100 + 50 before and after and a
        // 200-wide suffix leaves 730.
        float availableWidth = screenWidth - (beforeWidth + backWidth + fixLength);
        float siteWidthTotal = 0;
        TextView cacheTextView = null;
        for (int i = 0; i < size; i++) {
            SiteEntity entity = sites.get(i);

            TextView textView = (TextView) ViewInflater.inflate(context, R.layout.like_textview);
            String sitesTxt = entity.name;
            // Every shown name except the last of the capped count ends in a comma.
            if (i < size - 1) {
                sitesTxt = sitesTxt + ",";
            }
            textView.setText(sitesTxt);
            siteWidthTotal += getStrWidth(textView, sitesTxt);
            textView.setTag(entity.site_id);
            textView.setOnClickListener(userInfoClick);
            // The running total includes the current name, so a name that reaches the limit is not
            // added; if it is the first one the suffix is hidden, otherwise the previous name has
            // its commas removed so the line ends cleanly.
            if (availableWidth <= siteWidthTotal) {
                //超出宽度,去除最后一个，并添加文字滞后显示
                if (null == cacheTextView) {
                    fix.setVisibility(View.GONE);
                } else {
                    String cacheContent = cacheTextView.getText().toString().replace(",", "");
                    cacheTextView.setText(cacheContent);
                }
                break;
            }
            layout.addView(textView);
            cacheTextView = textView;
        }
        // The suffix is always appended, even when it was set to GONE above.
        layout.addView(fix);

    }

    /**
     * Measures text with the view's own paint, so the width follows that view's font and size;
     * empty text or a null view gives 0.
     */
    private float getStrWidth(TextView cacheView, String str) {
        if (TextUtils.isEmpty(str) || cacheView == null) {
            return 0;
        }
        TextPaint paint = cacheView.getPaint();
        return paint.measureText(str);
    }

    //dislik
    public DislikeListPram getDisLikeList(PostCard blog) {
        // Builds the options offered when dismissing a post: the post itself, its author site, for
        // "like-post" posts the first sharing site, then its non-event tags.
        Context ctx = EvviDexApplication.instance();
        String lastType = blog.getType();
        DislikeListPram paramEntity = new DislikeListPram();
        paramEntity.id = blog.getPost_id();
        paramEntity.list = new ArrayList<>();
        paramEntity.postType = blog.getType();
        DislikeInfo entity = new DislikeInfo();

        entity.type = "bad_post";
        entity.value = blog.getPost_id();
        // The post option uses a different label for text posts than for photo posts.
        if (TextUtils.equals("text", blog.getType())) {
            entity.text = ctx.getString(R.string.dislike_bad_post_text);
        } else {
            entity.text = ctx.getString(R.string.dislike_bad_post_photo);
        }
        paramEntity.list.add(entity);

        entity = new DislikeInfo();

        // The site option carries the author id as its value but takes its label from the post's
        // site name.
        entity.type = "site_id";
        entity.value = blog.getAuthor_id();
        entity.text = ctx.getString(R.string.dislike_site, blog.getSite().name);
        paramEntity.list.add(entity);

        // For "like-post" posts the first entry of getSites() is added as a share option, so that
        // list is expected to be non-empty for this type.
        if (TextUtils.equals("like-post", lastType)) {
            SiteEntity sites = blog.getSites().get(0);
            entity = new DislikeInfo();

            entity.type = "share_id";

            entity.value = sites.site_id;

            entity.text = ctx.getString(R.string.dislike_site, sites.name);
            paramEntity.list.add(entity);
        }
        List<TagEntity> tags = blog.getTags();
        int i = 0;
        int index = 0;
        // Event tags are skipped; the index check runs after adding, so the list ends with at most
        // four tag options (index 4 is the first value above 3).
        for (; i < tags.size(); i++) {
            TagEntity tagEntity = tags.get(i);
            if (!tagEntity.isEventTag()) {
                entity = new DislikeInfo();

                entity.type = "tag_id";

                entity.value = tags.get(i).getTag_id();

                entity.text = tags.get(i).tag_name;
                paramEntity.list.add(entity);
                index++;
                if (index > 3) {
                    return paramEntity;
                }
            }
        }

        return paramEntity;
    }

    /**
     * Sizes the avatar strip and fills it: the width allows 22 dp per site for at most six sites,
     * while the adapter still receives the whole list.
     */
    public void getFeedHeaderViewList(PageLifecycle lifecycle, Context mContext, List<SiteBase> siteEntities, RecyclerView imageListView, SiteHeadImageListAdapter.OnItemClickListener onItemClickListener) {
        float scale = UIUtils.dip2Px(mContext, 1);
        int size = siteEntities.size();
        if (size >= 6) {
            size = 6;
        }
        RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) imageListView.getLayoutParams();
        // dip2Px of 1 gives the pixel size of one dp; at density 3 six sites give 22 × 3 × 6 = 396
        // pixels. The cast requires the RecyclerView to sit in a RelativeLayout.
        headLayoutParams.width = (int) (22 * scale * size);
        imageListView.setLayoutParams(headLayoutParams);
        RecyclerView.Adapter adapter = imageListView.getAdapter();
        SiteHeadImageListAdapter imageListAdapter;
        // An existing SiteHeadImageListAdapter is reused with the new sites instead of being
        // rebuilt; the click listener is set afterwards in both cases.
        if (adapter != null && adapter instanceof SiteHeadImageListAdapter) {
            imageListAdapter = (SiteHeadImageListAdapter) adapter;
            imageListAdapter.updateSites(siteEntities);
        } else {
            imageListAdapter = new SiteHeadImageListAdapter(lifecycle, mContext, siteEntities);
        }
        imageListView.setAdapter(imageListAdapter);
        imageListAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Grid version of the avatar strip: one column per site up to six, each 24 dp wide, with the
     * grid sitting in a LinearLayout.
     */
    public void getDetailHeaderGridViewList(PageLifecycle lifecycle, Context mContext, List<SiteBase> mSiteEntities, GridView siteGridView, AdapterView.OnItemClickListener onItemClickListener) {
        float scale = UIUtils.dip2Px(mContext, 24);
        int size = mSiteEntities.size();
        if (size >= 6) {
            size = 6;
        }
        // With no sites this sets zero columns and a width of 0.
        siteGridView.setNumColumns(size);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) siteGridView
                .getLayoutParams();
        layoutParams.width = (int) (size * scale);
        siteGridView.setLayoutParams(layoutParams);
        ListAdapter adapter = siteGridView.getAdapter();
        if (adapter != null && adapter instanceof SiteAvatarAdapter) {
            SiteAvatarAdapter adapter1 = (SiteAvatarAdapter) adapter;
            adapter1.updateSites(mSiteEntities);
        } else {
            SiteAvatarAdapter siteAvatarAdapter = new SiteAvatarAdapter(lifecycle, mContext, mSiteEntities);
            siteGridView.setAdapter(siteAvatarAdapter);
        }

        siteGridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Returns the on-screen row view for a visible position, otherwise a fresh view built by the
     * adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        // Positions outside the visible range have no child view, so the adapter builds a new one
        // with no view to reuse; that view is not attached to the list.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Counts how many characters of the text fit within the view's maxLines when each line is at
     * most screenDiff wide, leaving room for three "." characters at a cut; newlines are counted
     * as one character each.
     */
    public int getStringFrorWidth(TextView textView, String taStr, int screenDiff) {
        int resultStrLength = 0;
        int lineCount = 1;
        //定义每行的文字内容数组
        String[] taStrArray = taStr.split("\\n");
        float strWidth = 0;
        int maxLines = textView.getMaxLines();
        // Width of one "."; three of them are reserved wherever a line has to wrap.
        float fixWidth = getStrWidth(textView, ".");
        for (int i = 0; i < taStrArray.length; i++) {
            if (lineCount > maxLines) {
                break;
            }
            //文字宽度低于中控制
            String lineContent = taStrArray[i];
            //判断宽度
            strWidth = getStrWidth(textView, lineContent);
            // A line that fits adds its length plus one for its newline (none after the last line)
            // and uses one line.
            if (strWidth <= screenDiff) {
                resultStrLength = resultStrLength + lineContent.length();
                if (i < taStrArray.length - 1) {
                    resultStrLength++;
                }
                lineCount++;
            } else {
                //逐个字符判断
                float tempWidth = 0;
                for (int index = 0; index < lineContent.length(); index++) {

                    tempWidth = tempWidth + getStrWidth(textView, String.valueOf(lineContent.charAt(index)));
                    // The last character of a long line always completes the line and adds the
                    // whole line's length, so it never triggers a wrap itself.
                    if (index == lineContent.length() - 1) {
                        resultStrLength = resultStrLength + lineContent.length();
                        if (i < taStrArray.length - 1) {
                            resultStrLength++;
                        }
                        lineCount++;

                    }
                    //预估结尾增加点
                    else if (tempWidth + 3 * fixWidth >= screenDiff) {
                        // Each wrap uses another line; when that passes maxLines the count stops
                        // after the current character. With maxLines 1 and an overflowing first
                        // line that wraps at index 9, the result is 10.
                        lineCount++;
                        if (lineCount > maxLines) {
                            resultStrLength = resultStrLength + index + 1;
                            break;
                        } else {
                            tempWidth = 0;
                        }

                    }

                }

            }
        }
        return resultStrLength;
    }

    /**
     * Adds one image block for up to three images, picking the layout by count and filling only
     * the first three entities; more than three are ignored and an empty list adds nothing.
     */
    public <T> void addImageLayout(PageLifecycle lifecycle, List<T> imageEntities, LinearLayout relateImageLayout, boolean isHasTitle
                    , final Action1<String> bridgeCallBack
                    , @Nullable RecycleBin<View> circleViewCache
    ){
        Context mContext = relateImageLayout.getContext();
        int margin = (int)mContext. getResources().getDimension(R.dimen.feed_image_boder_half);
        final int count = imageEntities.size();
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isHasTitle) {
            imageLayoutParams.setMargins(0, margin, 0, 0);
        }

        // One, two, or three-plus images map to three different layouts.
        @LayoutRes int layoutRes = getImageLayoutResId(count);
        View inflate = null;
        if(null != circleViewCache)
            inflate = circleViewCache.get(layoutRes);
        // A view from the cache keyed by the layout id is reused; a newly inflated view is tagged
        // with that layout id.
        if (null ==  inflate){
            inflate = LayoutInflater.from(mContext).inflate(layoutRes, relateImageLayout, false);
            inflate.setTag(R.id.cache_layout_res_id, layoutRes);
        }
        // The block is added only when there is at least one image; a cached view taken for an
        // empty list is not added.
        if (count >= 1) {
            setImageViewData(lifecycle, inflate, imageEntities.get(0),R.id.pic_id_1, bridgeCallBack);
            if (count >= 2) {
                setImageViewData(lifecycle, inflate, imageEntities.get(1),R.id.pic_id_2, bridgeCallBack);
                if (count >= 3) {
                    setImageViewData(lifecycle, inflate, imageEntities.get(2),R.id.pic_id_3, bridgeCallBack);

                }
            }
            relateImageLayout.addView(inflate, imageLayoutParams);
        }
    }

    /**
     * Loads one image into the ImageView with the given id; elements that are neither TagCardImage
     * nor ImageEntity are skipped without touching the view.
     */
    private <T> void setImageViewData(PageLifecycle lifecycle, View parentView, T entity, int resId, final Action1<String> bridgeCallBack){
        EvviDexApplication application = EvviDexApplication.instance();
        ImageEntity image = null;
        if(entity instanceof TagCardImage){
            TagCardImage tagCardImage = (TagCardImage) entity;
            image = tagCardImage.getCover_image();
        }else if(entity instanceof ImageEntity)
            image = (ImageEntity) entity;
        else
            return;

        ImageView imageView = (ImageView) parentView.findViewById(resId);
        // The load size comes from showWidth/showHeight, which are only set by a prior measuring
        // pass such as getPostCardListForMeasureImages.
        int width = (int)image.showWidth;
        int height = (int)image.showHeight;
        // Builds the image path from the image_url string resource with the user id, "l" and the
        // image id, then prefixes the image server base URL.
        String url = application.getResources().getString(R.string.image_url,
                image.getUser_id(), "l", image.getImg_id());
        ImageLoaderUtils.displayImage(
                lifecycle,
            Urls.API_IMAGE_SERVER_URL + url,
            imageView,
            width,
            height
        );
        final String imageId = image.getImg_id();
        imageView.setTag(R.id.feed_list_image_id, imageId);
        if(null != bridgeCallBack) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bridgeCallBack.action(imageId);
                }
            });
        }else{
            // setOnClickListener switches clickability back on, so setClickable(false) has to
            // follow it to leave a reused view without a click handler.
            imageView.setClickable(true);
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
        }
    }

    /**
     * Adds a full-width single-image view, taken from the cache when available, and loads the
     * image into it; the view is added before the entity type is checked, so an unsupported
     * element leaves an empty image view in the layout.
     */
    public <T> void setSingleImageViewData(PageLifecycle lifecycle, T entity, LinearLayout relateImageLayout, final Action1<String> bridgeCallBack, @Nullable RecycleBin<View> circleViewCache) {
        Context context = relateImageLayout.getContext();

        View inflate = null;
        if(null != circleViewCache)
            inflate = circleViewCache.get(R.layout.image_list_item_1);
        if (null ==  inflate){
            inflate = LayoutInflater.from(context).inflate(R.layout.image_list_item_1, relateImageLayout, false);
            inflate.setTag(R.id.cache_layout_res_id, R.layout.image_list_item_1);
        }

        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        // Parameters from another layout type are replaced so the view can be added to a
        // LinearLayout.
        if(!(layoutParams instanceof LinearLayout.LayoutParams)){
            layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        relateImageLayout.addView(inflate, layoutParams);

        ImageEntity image = null;
        if(entity instanceof TagCardImage){
            TagCardImage tagCardImage = (TagCardImage) entity;
            image = tagCardImage.getCover_image();
        }else if(entity instanceof ImageEntity)
            image = (ImageEntity) entity;
        else
            return;

        // Sizing is done inside the called method from the image's own dimensions, not from
        // showWidth/showHeight.
        setImageViewDateFillScreenWidth(lifecycle, (ImageView) inflate.findViewById(R.id.pic_id_1),
                image, bridgeCallBack);
    }

    /*根据图片宽度设置imageView的宽度和高度*/
    public void setImageViewDateFillScreenWidth(PageLifecycle lifecycle, ImageView imageView, final ImageEntity entity, final Action1<String> bridgeCallBack) {
        // Computes the load height from the image ratio held between 3:4 and 16:9 and loads at
        // full width; the local named width holds that height. Width 1080 and ratio 1.0 give 1080
        // × 1080.
        EvviDexApplication application = EvviDexApplication.instance();
        int tmp = UIUtils.getScreenWidth(EvviDexApplication.instance());
        double width = tmp;
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        double ratio1 = (double) entity.width;
        double ratio2 = (double) entity.height;
        ratio1 = Double.valueOf(numberFormat.format(ratio1 / ratio2));
        //图片展示最大比例
        double maxTobeRatio = 16.0d / 9.0d;
        //图片展示最小比例
        double minTobeRatio = 3.0d / 4.0d;
        // Ratios above 16:9 use 16:9 and ratios below 3:4 use 3:4; width 1080 and ratio 0.5 give a
        // height of 1440.
        if (ratio1 > maxTobeRatio) {
            width = width / (maxTobeRatio);
        } else if (ratio1 < minTobeRatio) {
            width = width / (minTobeRatio);
        } else {
            width = width / ratio1;
        }
        int realWidth = tmp;
        int realHeight = (int)width;
        // A non-empty imageUrlForTitleImage is used as is; otherwise the large-image URL is built
        // from the user and image ids.
        ImageLoaderUtils.displayImage(
                lifecycle,
            TextUtils.isEmpty(entity.imageUrlForTitleImage) ? PostCard.getLargeImageUrl(application, entity.getUser_id(), entity.getImg_id()) : entity.imageUrlForTitleImage,
            imageView,
            realWidth,
            realHeight
        );
        final String imageId = entity.getImg_id();
        imageView.setTag(R.id.feed_list_image_id, imageId);
        if(null != bridgeCallBack) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bridgeCallBack.action(imageId);
                }
            });

        }else{
            imageView.setClickable(true);
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
        }

    }

    /**
     * Returns one of three fixed hint strings chosen at random, each with equal chance.
     */
    public static String getCommentTipText() {
        String[] text = new String[]{"快捷评论", "千言万语想拍砖", "给个好评吧"};
        Random random = new Random();
        // The bound 3 must match the array length to keep the index in range.
        int index = random.nextInt(3);
        return text[index];
    }
    /**
     * Three or more images use the three-image layout, exactly two the two-image layout, and zero
     * or one the single-image layout.
     */
    @LayoutRes
    private static int getImageLayoutResId(int imageCount){
        if (imageCount >= 3) {
            return R.layout.image_list_item_3;
        }
        if (imageCount >= 2) {
            return R.layout.image_list_item_2;
        }
        return R.layout.image_list_item_1;
    }
}

/*
 * A pager over the selected photos in which each page has a description field. onCreate reads the
 * selected-photo parameters from the extras, opens at their position and shows "n/total" in the
 * title. Trimmed, non-blank descriptions are written back into the parameters' photo list when a
 * page is left and when the right button is pressed. The right button then forwards the updated
 * parameters to the create or edit publish screen, depending on where the user came from, and
 * closes this screen.
 */
package com.ss.android.evvidex.publish.controller;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.view.ViewPagerFixed;
import com.ss.android.evvidex.publish.model.PhotoEditAdapter;

public class PhotoEditActivity extends BaseActivity implements View.OnClickListener, PhotoEditAdapter.ItemClickListener {

    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView;
    private ViewPagerFixed viewPager;
    private PhotoEditAdapter adapter;
    private PhotoSelectedPram selectedParams;
    private int currentPosition = 0;
    /**
     * The default is replaced in onCreate by the value from the parameters.
     */
    private String from = "photo_blog_create";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, the activity closes immediately.
        if (bundle == null) {
            finish();
            return;
        }
        selectedParams = (PhotoSelectedPram) bundle.getSerializable("photo_selected_pram");
        from = selectedParams.from;
        currentPosition = selectedParams.position;
        initViews();
    }


    private void initViews() {
        leftButton = (TextView) findViewById(R.id.left_btn);
        rightButton = (TextView) findViewById(R.id.right_btn);
        titleView = (TextView) findViewById(R.id.title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        viewPager = (ViewPagerFixed) findViewById(R.id.content_viewpager);
        adapter = new PhotoEditAdapter(this, this, this);
        adapter.setPhotos(selectedParams.selectPhotoList);

        viewPager.setAdapter(adapter);
        // The starting page is set before the listener is added, so this jump does not fire
        // onPageSelected and save anything.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(pageChangeListener);
        updateTitle();
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_photo_edit;
    }

    @Override
    public void firstLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                PhotoEditActivity.this.onBackPressed();
                break;
            case R.id.right_btn:
                // The current page's text is saved first so that the forwarded parameters include
                // it.
                saveFocusedDescription(currentPosition);
                // "photo_blog_create" goes to the create publish screen and "photo_blog_edit" goes
                // to the edit publish screen; in both cases from becomes "photo_edit". With any
                // other value, the activity only closes.
                if (TextUtils.equals(from, "photo_blog_create")) {
                    selectedParams.from = "photo_edit";
                    startActivity(PhotoCreatePublishActivity.factory.createIntent(this, selectedParams));
                    onBackPressed();
                } else if (TextUtils.equals(from, "photo_blog_edit")) {
                    selectedParams.from = "photo_edit";
                    startActivity(PhotoEditPublishActivity.launcher.createIntentFromPram(this, selectedParams));
                    onBackPressed();
                }
                finish();
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Must run before currentPosition changes, because it saves the page being left.
            saveDescriptionAt(currentPosition);

            currentPosition = position;
            focusDescriptionEnd();
            updateTitle();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateTitle() {
        // For example, position 0 of 5 photos shows "1/5".
        titleView.setText((currentPosition + 1) + "/" + adapter.getCount());
    }

    private void focusDescriptionEnd() {
        // Acts on whichever pager child holds focus and puts the cursor at the end of its
        // description. It does nothing if no child is focused or the child has no field.
        View view = viewPager.getFocusedChild();
        if (view == null) {
            return;
        }

        EditText editText = view.findViewById(R.id.edit_photo_desc);
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    private void saveDescriptionAt(int position) {
        // Finds the page by a view id equal to its position; if no view has that id, nothing is
        // saved.
        View view = viewPager.findViewById(position);
        if (view == null) {
            return;
        }

        EditText editText = view.findViewById(R.id.edit_photo_desc);
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        String desc = text.toString();
        // Blank or whitespace-only text leaves the earlier description in place. Saved text is
        // trimmed, so "  sea  " is stored as "sea".
        if (TextUtils.isEmpty(desc.trim())) {
            return;
        }

        selectedParams.selectPhotoList.get(position).setDescription(desc.trim());
    }

    /**
     * Works like saveDescriptionAt, but finds the page through focus instead of by id, then writes
     * the text at the given index.
     */
    private void saveFocusedDescription(int position) {
        View view = viewPager.getFocusedChild();
        if (view == null) {
            return;
        }

        EditText editText = view.findViewById(R.id.edit_photo_desc);
        if (editText == null) {
            return;
        }

        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        String desc = text.toString();
        if (TextUtils.isEmpty(desc.trim())) {
            return;
        }

        selectedParams.selectPhotoList.get(position).setDescription(desc.trim());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same slide-down transition that the left button uses.
        finish();
        overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom);
    }
}

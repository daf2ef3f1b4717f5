/*
 * Shows each frame of Constant.imageGallery in a grid and returns the tapped one's position to the
 * caller. Each drawable id goes into a one-entry map under the key "frame", which SimpleAdapter
 * binds to the frameThumb view of a frame_item cell, so a grid position equals an index into
 * imageGallery.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.WorkingActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.Constants.Constant;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageFramesActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_frames);
        List<Map<String, Integer>> frames = new ArrayList<>();
        for (int frame : Constant.imageGallery) {
            frames.add(Collections.singletonMap("frame", frame));
        }
        GridView framesGrid = findViewById(R.id.framesGrid);
        // For an image view, SimpleAdapter treats an integer value as an image resource id and
        // shows that drawable.
        framesGrid.setAdapter(new SimpleAdapter(this, frames, R.layout.frame_item, new String[]{"frame"}, new int[]{R.id.frameThumb}));
        framesGrid.setOnItemClickListener(this);
    }

    /*
        The chosen frame's index goes back to ImageSettingActivity as the string "result"
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
        finish();
    }
}

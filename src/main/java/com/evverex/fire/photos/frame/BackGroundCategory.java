/*
 * Builds one single-entry map per drawable id in Constant.imageGallery, in the array's order.
 * SimpleAdapter binds each map's "frame" value to R.id.frameCell of a frame_cell row in the grid.
 * Because the rows keep that order, a tapped position is also an index into Constant.imageGallery.
 * The click handler hands that index back and closes the screen.
 */
package com.evverex.fire.photos.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.evverex.fire.photos.frame.constant.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A grid of the frames; a tap returns the frame's index as the string extra "result". */
public class BackGroundCategory extends Activity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
        List<Map<String, Integer>> cells = new ArrayList<Map<String, Integer>>();
        for (int frame : Constant.imageGallery) {
            // The key has to match the "frame" entry of the adapter's from array below, or no
            // value reaches the cell.
            cells.add(Collections.singletonMap("frame", frame));
        }
        GridView frameGrid = findViewById(R.id.frameGrid);
        frameGrid.setAdapter(new SimpleAdapter(this, cells, R.layout.frame_cell, new String[]{"frame"}, new int[]{R.id.frameCell}));
        frameGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is sent as a decimal string, so tapping the fifth cell gives "4" and the
        // receiver has to parse it back to an int.
        setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
        finish();
    }
}

package com.example.cartracing;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutFromTheResourcesApkInflates() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.popupwindow_layout, null);
        assertTrue(view.findViewById(R.id.listView) instanceof ListView);
    }
}

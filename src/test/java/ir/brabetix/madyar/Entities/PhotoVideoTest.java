/*
 * Checks that a PhotoVideo written to a Parcel and read back through its CREATOR keeps its ID,
 * photo URL, title, video URL, kind and banner flag.
 */
package ir.brabetix.madyar.Entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoTest {

    @Test
    public void parcelRoundTripKeepsWhatTheScreensRead() {
        PhotoVideo photo = new PhotoVideo("Uploads/Gallery/1.png", 2);
        photo.setID(7);
        photo.setTitle("Trip");
        photo.setVideoUrl("https://video.example/v/1");
        photo.setBanner(true);
        Parcel parcel = Parcel.obtain();
        photo.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end, so it must be rewound to 0 before
        // reading, or nothing would be read.
        parcel.setDataPosition(0);
        PhotoVideo copy = PhotoVideo.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getID());
        assertEquals("Uploads/Gallery/1.png", copy.getPhotoUrl());
        assertEquals("Trip", copy.getTitle());
        assertEquals("https://video.example/v/1", copy.getVideoUrl());
        assertEquals(2, copy.getKind());
        assertTrue(copy.isBanner());
    }
}

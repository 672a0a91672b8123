package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play Services' Plus Person: the signed-in person's picture.
 */
public class Person {
    private final Image mImage;

    public Person(String imageUrl) {
        mImage = new Image(imageUrl);
    }

    public Image getImage() {
        return mImage;
    }

    /**
     * Stand-in for Person.Image: the picture's URL.
     */
    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}

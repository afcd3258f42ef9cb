// Stand-in for the maker's image chooser: the loader its grid draws thumbnails with. The chooser
// stand-in has no grid (ImageGridActivity returns the pictures of a folder), so it draws nothing.
package com.jalnelix.imagechooser.imageChooser.loader;

public class WdImageLoader {
}

// Stand-in for the maker's image chooser: the loader its full-size preview draws with. The chooser
// stand-in has no preview (ImageGridActivity returns the pictures of a folder), so it draws nothing.
package com.jalnelix.imagechooser.imageChooser.loader;

public class PreviewImageLoader {
}

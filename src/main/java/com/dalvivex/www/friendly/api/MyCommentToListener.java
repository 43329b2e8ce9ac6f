/*
 * Callback contract that passes an image path string together with an int position.
 */
package com.dalvivex.www.friendly.api;

public interface MyCommentToListener {
   void onBackImagePath(String imagePath,int position);

}

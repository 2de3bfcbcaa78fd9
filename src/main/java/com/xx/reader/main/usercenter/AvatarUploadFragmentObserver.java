/*
 * Implements the upload-avatar observer for the user center fragment, keeping a reference to it;
 * its end callback has an empty body.
 */
package com.xx.reader.main.usercenter;

public final class AvatarUploadFragmentObserver implements UploadAvatarObserver {
   public final XXUserCenterFragment fragment;

   public AvatarUploadFragmentObserver(XXUserCenterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void uploadAvatarEnd() {
   }
}

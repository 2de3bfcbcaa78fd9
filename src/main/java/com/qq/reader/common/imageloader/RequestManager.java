/*
 * Interface that lets a caller pause image requests and later resume them.
 */
package com.qq.reader.common.imageloader;

public interface RequestManager {

  void pauseRequests();

  void resumeRequests();

}

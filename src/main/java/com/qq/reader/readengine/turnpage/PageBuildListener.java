package com.qq.reader.readengine.turnpage;

/**
 * A listener the reader screen registers on the kernel's page controller
 * (ReaderEngine.addPageBuildListener) to hear of the pages it builds.
 */
public interface PageBuildListener extends TurnPageController {
}

package com.qq.reader.module.readpage.business.paypage;

import com.qq.reader.module.readpage.readerui.layer.core.PageLayer;
import com.qq.reader.readengine.kernel.PageIndex;

/**
 * The layer of a reading page that shows the chapter pay page (EPUB books keep one per book core). Its
 * business part answers the page's pay status: 999 while the chapter's content shows.
 */
public class PayPageLayer extends PageLayer {

    /** The pay business behind the layer: the pay status of the page it covers. */
    public static class PayPageBusiness {

        private final PayPageController controller;

        public PayPageBusiness(PayPageController controller) {
            this.controller = controller;
        }

        public int getPayStatus() {
            return controller != null ? controller.getStatus() : PayPageController.STATE_CONTENT;
        }

        /** The page slot the pay page stands in (the current page without a controller). */
        public PageIndex getPageIndex() {
            return controller != null ? controller.getPayInfo().getPageIndex() : PageIndex.current;
        }
    }

    private PayPageBusiness payPageBusiness;

    public PayPageLayer() {
    }

    public PayPageLayer(PayPageController controller) {
        this.payPageBusiness = new PayPageBusiness(controller);
    }

    public PayPageBusiness getPayPageBusiness() {
        return payPageBusiness;
    }

    public void setPayPageBusiness(PayPageBusiness payPageBusiness) {
        this.payPageBusiness = payPageBusiness;
    }
}

package com.qq.reader.module.readpage.business.paypage;

/**
 * The layer of a reading page that shows the chapter pay page (EPUB books keep one per book core). Its
 * business part answers the page's pay status: 999 while the chapter's content shows.
 */
public class PayPageLayer {

    /** The pay business behind the layer: the pay status of the page it covers. */
    public static class PayPageBusiness {

        private final PayPageController controller;

        public PayPageBusiness(PayPageController controller) {
            this.controller = controller;
        }

        public int getPayStatus() {
            return controller != null ? controller.getStatus() : PayPageController.STATE_CONTENT;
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

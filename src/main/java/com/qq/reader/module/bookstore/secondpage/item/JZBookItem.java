/*
 * Adds a praise state to a book item and keeps a CollectPraiseView view model in step with it.
 * parseData reads the base fields and the userjzinfo flag, then rebuilds the view model.
 * getViewModel returns null until parseData or refreshViewModel has run once.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.secondpage.view.CollectPraiseView;

import org.json.JSONObject;

public class JZBookItem extends BookItem {
    private CollectPraiseView.ViewModel viewModel;

    private void createViewModel(){
        // The view model is keyed by the book id as it is at creation; later id changes do not
        // rebuild it.
        viewModel = new CollectPraiseView.ViewModel(String.valueOf(getBookId()));
    }

    public CollectPraiseView.ViewModel getViewModel() {
        return viewModel;
    }

    public void refreshViewModel(){
        if(null == viewModel){
            createViewModel();
        }
        viewModel.setBookName(getBookName());
        viewModel.setHighlighted(isPraised());
        // Shows the praise progress once the count is above zero; a count of zero or less shows
        // the fixed 集赞 label instead.
        viewModel.setPraiseText(getPraiseCount()>0?getPraiseProgress():"集赞");
        viewModel.setIconVisible(false);
    }

    @Override
    public void parseData(org.json.JSONObject jSONObject) {
        super.parseData(jSONObject);
        // Only the value 1 counts as praised; a missing key reads as 0, so it is not praised.
        hasUserPraised = (jSONObject.optInt("userjzinfo")==1);
        refreshViewModel();
    }


}

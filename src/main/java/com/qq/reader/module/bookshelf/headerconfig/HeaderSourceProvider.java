/*
 * Holds a replaceable IHeaderSourceProvider and the latest parsed HeaderAreaData.
 * BookShelfHeaderConfig sets both.
 */
package com.qq.reader.module.bookshelf.headerconfig;

public class HeaderSourceProvider implements IHeaderSourceProvider {


    private IHeaderSourceProvider provider;

    private BookShelfHeaderConfig.HeaderAreaData headerData;

    public HeaderSourceProvider(IHeaderSourceProvider provider){
        this.provider = provider;
    }
    public void setProvider(IHeaderSourceProvider provider){
        // A null provider is ignored and the current one kept.
        if(provider!=null){
            this.provider = provider;
        }
    }

    public void setHeaderData(BookShelfHeaderConfig.HeaderAreaData data){
        headerData = data;
    }
}

/*
 * One side of a PK vote, with its name, cover, id and its books; the book list starts empty.
 */
package com.qq.reader.module.bookstore.secondpage.item.pk;

import java.util.ArrayList;
import java.util.List;

public class PkBookInfo {
    public String name;
    public String cover;
    public int id;
    public List<PkBookItem> books = new ArrayList<>();
}

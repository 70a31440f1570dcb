/*
 * Pairs a category name with an int, SeverCategoryId, both fixed at construction and read through
 * getters; getCategory returns the name.
 */
package knp.link.cover.adapter;

public class RSSGroupInput {

    private String CategoryName;
    private int SeverCategoryId;

    public RSSGroupInput(String CategoryName, int SeverCategoryId){
        this.CategoryName = CategoryName;
        this.SeverCategoryId = SeverCategoryId;
    }

    public String getCategory()
    {
        return CategoryName;
    }

    public int getSeverCategoryId()
    {
        return SeverCategoryId;
    }

}

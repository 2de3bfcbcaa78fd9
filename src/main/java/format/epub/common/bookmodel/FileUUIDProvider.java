package format.epub.common.bookmodel;

/**
 * 获取文件路径对应的uuid,epub类型的书籍使用
 */
public interface FileUUIDProvider {

}

package format;

/**
 * 阅读引擎-功能模块接口（角色定位:功能模块的暴露窗口）
 */
public interface IReaderEngineSDK {
}

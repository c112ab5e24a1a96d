package com.bravario.worlducwechat.bravario.util;

/**加解密接口
 */
public interface Encryptor {
   
    /**
     * 加密
     * @param content
     * @return
     */
    public String encrypt(String content);
    
    /**
     * 解密
     * @param encryptContent
     * @return
     */
    public String decrypt(String encryptContent);
    
    /**
     * 密钥设置
     * @param encryptionKey
     */
    public void setKey(String encryptionKey);

}

/*
 * Entity that greenDAO maps to one ACCOUNT row through AccountDao, which reads and writes the
 * fields by column index in declaration order. Because the class is also Java-serialised and
 * turned into JSON by Gson, a new field needs a matching Property, column and bind/read step in
 * AccountDao. Its Java name also becomes its JSON key.
 */
package com.velvonex.sdk.database.entity;

import com.google.gson.Gson;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * A locally remembered login account, one row of table ACCOUNT (see {@link AccountDao}).
 * Also passed in intents and sent to / restored from the server as JSON, so it holds no
 * DAO session state.
 */
@Entity
public class Account implements Serializable {
    /**
     * Fixed serialisation version; Account objects written under another value fail to
     * deserialise.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row key (column _id); null until inserted.
     */
    @Id
    private Long id;
    /**
     * Server user id. The row key is id, and the table has no unique constraint, so two rows can
     * hold the same uid.
     */
    private String uid;
    /**
     * userName, nickName and the other String fields map to TEXT columns and stay null when unset.
     * AccountDao skips binding nulls, so these are stored as SQL NULL.
     */
    private String userName;
    private String nickName;

    /**
     * The transformed password that was sent to the server (StringUtil.generatePassword).
     */
    private String password;
    /**
     * Kept apart from extra; neither field gets any format check here.
     */
    private String email;

    /**
     * E-mail bound to the account.
     */
    private String extra;
    /**
     * Phone number; its calling code is held separately in telCode.
     */
    private String tel;

    /**
     * Calling code of tel.
     */
    private String telCode;

    /**
     * Third-party account id (user types 2-7).
     */
    private String openId;

    /**
     * Session id or third-party token.
     */
    private String tempToken;
    private String avatar;

    /**
     * Reused as the "password set" flag: 1 when the account has a password.
     */
    private Integer gender;

    /**
     * 0 email, 1 guest, 2 facebook, 3 google, 4 naver, 5 twitter, 6 huawei, 7 kakao, 8 phone.
     */
    private Integer userType;

    /**
     * Time of the last save; the newest account is the last login.
     */
    private Date createTime;
    /**
     * One field per third-party service, stored in the plain string columns BIND_GOOGLE through
     * BIND_KAKAO and null when no value was stored.
     */
    private String bindGoogle;
    private String bindFacebook;
    private String bindTwitter;
    private String bindHuawei;
    private String bindNaver;
    private String bindKakao;

    /**
     * No-argument constructor needed by AccountDao.readEntity, which then fills the object through
     * setters, and by Gson, which fills fields by reflection.
     */
    public Account() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTelCode() {
        return telCode;
    }

    public void setTelCode(String telCode) {
        this.telCode = telCode;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the boxed value, so callers must check for null before unboxing; a row whose GENDER
     * column is NULL reads back as null.
     */
    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * Null when the USER_TYPE column is NULL; compare with equals, or unbox only after a null
     * check.
     */
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * AccountDao stores this as milliseconds from Date.getTime in an INTEGER column, so ordering
     * by CREATE_TIME orders rows by save time.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getBindGoogle() {
        return bindGoogle;
    }

    public void setBindGoogle(String bindGoogle) {
        this.bindGoogle = bindGoogle;
    }

    public String getBindFacebook() {
        return bindFacebook;
    }

    public void setBindFacebook(String bindFacebook) {
        this.bindFacebook = bindFacebook;
    }

    public String getBindTwitter() {
        return bindTwitter;
    }

    public void setBindTwitter(String bindTwitter) {
        this.bindTwitter = bindTwitter;
    }

    public String getBindHuawei() {
        return bindHuawei;
    }

    public void setBindHuawei(String bindHuawei) {
        this.bindHuawei = bindHuawei;
    }

    public String getBindNaver() {
        return bindNaver;
    }

    public void setBindNaver(String bindNaver) {
        this.bindNaver = bindNaver;
    }

    public String getBindKakao() {
        return bindKakao;
    }

    public void setBindKakao(String bindKakao) {
        this.bindKakao = bindKakao;
    }

    @Override
    public String toString() {
        // Gson writes every non-null field by its Java name, password and tempToken included, and
        // writes createTime in Gson's default date format.
        return new Gson().toJson(this);
    }
}

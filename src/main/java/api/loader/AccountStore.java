/*
 * Keeps a signed-in account between app runs: the login, an encrypted password, the current user
 * object, the login time and subclass data, all held in one XML document. load reads that document
 * from the encrypted storage file. When storage yields nothing, load falls back to an AccountFile
 * copy and remembers that it did so. persist writes the state back through writeTo and visit, and
 * after a successful write it deletes the AccountFile copy. setUser and logout change only the
 * in-memory state and notify the subclass through onUserChanged; logout also saves, but otherwise
 * nothing reaches disk until persist runs.
 */
package api.loader;

import android.content.Context;

import app.shared.core.CryptoConstants;
import app.article.AndroidAppUtils;
import app.article.AppContext;
import app.article.DocumentFile;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.article.StreamUtils;
import app.article.XmlNodeBase;
import app.article.XmlUtils;
import app.crypto.stream.CipherBuilder;
import app.crypto.stream.CipherBuilder.CipherMode;
import app.crypto.stream.CipherBuilder.CipherParams;
import app.crypto.stream.CipherBuilder.KeySize;
import app.crypto.stream.CipherBuilder.PaddingMode;
import app.crypto.stream.KeyStoreCrypto.EncryptedFile;
import app.core.events.StreamWriter;
import app.core.events.XmlVisitor;
import app.util.StringUtils;
import app.settings.StorageLocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class AccountStore<User extends UserInfo>
  implements XmlVisitor, StreamWriter<OutputStream>
{
  /**
   * Built on the first getCipher call and shared by every store and by LoginCredentials: CBC mode,
   * 256-bit key, PKCS7 padding, with compression and a checksum but no header.
   */
  private static CipherBuilder cipher = null;
  /**
   * Key and IV parameters for decrypting AccountFile copies, built on first use by getKeyParams
   * and separate from the password parameters.
   */
  private static CipherParams keyParams = null;
  private final String fileName;
  private final Class<User> userClass;
  private final EncryptedFile storage;
  private LoginCredentials loginInfo;
  private Date loginDate;
  private User user;
  /**
   * True only between a load that had to read the AccountFile copy and the first successful save,
   * which then deletes that copy.
   */
  private boolean restoredFromBackup = false;

  /**
   * Encrypted document with the same folder and file name as storage, read by load only as a
   * fallback. Its visit writes nothing, so it serves only for reading and deleting.
   */
  private static final class AccountFile
    extends DocumentFile
  {
    private static final StorageLocation location = StorageLocation.stInternalSd;

    AccountFile(String fileName)
    {
      super("apiLoginData", fileName, location);
      setEncrypted(true);
    }

    @Override
    public final void visit(Document doc, Node node)
    {
    }

    /**
     * Decrypts the whole file in one step with the shared cipher and the file key parameters, then
     * parses the plain bytes as XML. When decrypt returns null, the parser receives a null stream.
     */
    @Override
    protected final Document readEncrypted(Context context, File file)
    {
      final byte[] data = AccountStore.getCipher().decrypt(FileUtils.readFileBytes(file),
        AccountStore.getKeyParams().getKey(context), AccountStore.getKeyParams().getIv(context));
      ByteArrayInputStream stream = null;
      if (data != null)
        stream = new ByteArrayInputStream(data);
      final Document doc = XmlUtils.parseXmlStream(stream);
      StreamUtils.closeQuietly(stream);
      return doc;
    }

    final Document loadDocument(Context context)
    {
      return load(context);
    }
  }

  public static final class LoginCredentials
    extends XmlNodeBase
  {
    /**
     * Key and IV parameters for the pw attribute, built on first use and separate from the file
     * parameters in getKeyParams.
     */
    private static CipherParams cipherParams;
    private String login;
    private String password;
    /**
     * Decides whether visit writes the password. On load it is true exactly when a non-empty pw
     * attribute was read.
     */
    private boolean passwordSaved = false;

    private static final CipherBuilder getCipher()
    {
      return AccountStore.getCipher();
    }

    private static final CipherParams getCipherParams()
    {
      return cipherParams == null ?
        cipherParams = new CipherParams(CipherMode.cmCBC, KeySize.ks256, PaddingMode.pmPKCS7,
          "HhognBcZpRoyON5rP8yHKGNQhUOURa7wrw4N5Hpqm+s=", "q5I0uug2a83xK7rEstSLsg==",
          CryptoConstants.passwordKeyPart, CryptoConstants.passwordIvPart) :
        cipherParams;
    }

    /**
     * Reads the login from ln and keeps the password from pw in its encrypted form;
     * decryptPassword decrypts it only when asked.
     */
    LoginCredentials(Node node)
    {
      login = XmlUtils.getStringAttr(node, "ln");
      password = XmlUtils.getStringAttr(node, "pw");
      passwordSaved = StringUtils.isNotEmpty(password);
    }

    /**
     * ln is always written, but pw only when passwordSaved is set. An unsaved password is
     * therefore absent from the next saved file.
     */
    @Override
    public final void visit(Document doc, Node node)
    {
      XmlUtils.setStringAttr(doc, node, "ln", login);
      if (passwordSaved)
        XmlUtils.setStringAttr(doc, node, "pw", password);
    }

    public final String getLogin()
    {
      return login;
    }

    public final String decryptPassword(Context context)
    {
      return getCipherParams().decrypt(context, getCipher(), password);
    }

    public final boolean isPasswordSaved()
    {
      return passwordSaved;
    }

    /**
     * An empty or null login also clears the stored password, so a password is never kept without
     * a login.
     */
    public final LoginCredentials setLogin(String login)
    {
      this.login = login;
      if (StringUtils.isEmpty(login))
        setPassword(null, null);
      return this;
    }

    /**
     * Stores the encrypted form of a non-empty password, while empty or null clears it.
     * passwordSaved is left unchanged.
     */
    public final LoginCredentials setPassword(Context context, String password)
    {
      this.password = StringUtils.isNotEmpty(password)
        ? getCipherParams().encrypt(context, getCipher(), password)
        : null;
      return this;
    }

    public final LoginCredentials setPasswordSaved(boolean passwordSaved)
    {
      this.passwordSaved = passwordSaved;
      return this;
    }
  }

  /**
   * An empty store name leaves both fileName and storage null; load then finds no document and
   * persist writes nothing. Example: store name main gives the file name main.lgn.
   */
  protected AccountStore(String storeName, Class<User> userClass)
  {
    fileName = StringUtils.isNotEmpty(storeName) ? (storeName + ".lgn") : null;
    this.userClass = userClass;
    this.storage = (fileName != null) ? new EncryptedFile("apiLoginData", fileName, true) : null;
  }

  private static final CipherBuilder getCipher()
  {
    return cipher == null ? cipher = new CipherBuilder()
      .setMode(CipherMode.cmCBC)
      .setKeySize(KeySize.ks256)
      .setPadding(PaddingMode.pmPKCS7)
      .setCompress(true)
      .checksum(true)
      .header(false) : cipher;
  }

  private static final CipherParams getKeyParams()
  {
    return keyParams == null ? keyParams = new CipherParams(CipherMode.cmCBC, KeySize.ks256, PaddingMode.pmPKCS7,
      "F+E8P/77L+QyFXOOxT977BzT+sEwXn3kRWzTLVUuPU4=", "U8EeSuI+rmPgZwphMzxJJw==",
      CryptoConstants.fileKeyPart, CryptoConstants.fileIvPart) : keyParams;
  }

  /**
   * Null when there is no storage; otherwise parses whatever openReaderSafe yields.
   */
  private final Document readStorage(Context context)
  {
    return (storage == null) ? null : XmlUtils.parseXmlStream(storage.openReaderSafe(context));
  }

  /**
   * Writes this store through storage.writeTo, which calls writeTo(OutputStream). The AccountFile
   * copy is deleted only after a successful write, and only if the state came from that copy. A
   * failed write keeps the copy, so the next load can still fall back to it.
   */
  private final void saveBackup(Context context)
  {
    if (storage != null)
      if (storage.writeTo(context, this) && restoredFromBackup && (fileName != null))
      {
        // the old file is no longer needed once its data has been written to the new storage
        restoredFromBackup = false;
        new AccountFile(fileName).delete(context);
      }
  }

  /**
   * Builds an empty XML document, fills it through visit and serializes it to the stream. Throws
   * IOException when the document could not be created.
   */
  @Override
  public final void writeTo(OutputStream outputStream)
    throws IOException
  {
    final XmlUtils.XmlDocumentNode documentNode = XmlUtils.createDocument();
    final Document document = documentNode.getDocument();
    if (document != null)
    {
      visit(document, documentNode.getRootNode());
      XmlUtils.writeToStream(document, outputStream, false, false);
    }
    else
      throw new IOException("ndRoot not found");
  }

  /**
   * Writes the layout that load reads back: element d holding child ld for the credentials, usr
   * for the user, attribute la with the login time in milliseconds, and element ex whose content
   * comes from saveExtra.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  public final void visit(Document doc, Node node)
  {
    if (ParserDebug.debug)
      ParserDebug.logDebug(this, "save");
    final Node d = XmlUtils.createElement(doc, node, "d");
    XmlNodeBase.writeChild(doc, d, "ld", loginInfo);
    XmlNodeBase.writeChild(doc, d, "usr", user);
    XmlUtils.setDateMillisAttr(doc, d, "la", loginDate);
    saveExtra(doc, XmlUtils.createElement(doc, d, "ex"));
  }

  protected final Date getLoginDate()
  {
    return loginDate;
  }

  /**
   * Creates an empty LoginCredentials on the first call when none has been loaded, so callers
   * always get an object.
   */
  public final LoginCredentials getLoginInfo()
  {
    return (loginInfo == null) ? loginInfo = new LoginCredentials(null) : loginInfo;
  }

  public final User getUser()
  {
    return user;
  }

  protected abstract void onUserChanged(User user);

  public final boolean isLoggedIn()
  {
    return user != null;
  }

  /**
   * True only when a user is set, the login and the decrypted password are both non-empty, and the
   * login equals the user's name ignoring case. It reads loginInfo directly, so load or
   * getLoginInfo must have set it first.
   */
  public boolean isAuthorized(AppContext.AppContextAware appContextAware)
  {
    if (user != null)
    {
      final String login = loginInfo.getLogin();
      return StringUtils.isNotEmptyAll(loginInfo.decryptPassword(appContextAware.getContext()), login) &&
        StringUtils.equalsIgnoreCase(login, user.getName());
    }
    return false;
  }

  /**
   * Resets every account field from the stored document. The AccountFile copy is tried only when
   * storage yields no document and a file name exists, and restoredFromBackup records this so the
   * next persist removes the copy. A user object is created from userClass only when a usr element
   * is present; otherwise user becomes null. loadExtra runs last and receives the ex element.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  protected final void load(Context storeContext)
  {
    if (ParserDebug.debug)
      ParserDebug.logDebug(this, "load");
    Document document = null;
    restoredFromBackup = false;
    if (storeContext != null)
    {
      document = readStorage(storeContext);
      if ((document == null) && (fileName != null))
      {
        document = new AccountFile(fileName).loadDocument(storeContext);
        restoredFromBackup = document != null;
      }
    }
    final Node d = XmlUtils.findChildNode(XmlUtils.getRootNode(document), "d");
    loginInfo = new LoginCredentials(XmlUtils.findChildNode(d, "ld"));
    final Node node = XmlUtils.findChildNode(d, "usr");
    user = (node != null) ? (User)AndroidAppUtils.createInstance(userClass) : null;
    if (user != null)
      user.loadFrom(node);
    loginDate = XmlUtils.getDateMillisAttr(d, "la");
    loadExtra(storeContext, XmlUtils.findChildNode(d, "ex"));
  }

  protected abstract void loadExtra(Context storeContext, Node node);

  public final AccountStore<User> logoutFrom(AppContext.ContextHolder contextHolder)
  {
    return logout(contextHolder.getThreadSafeContext());
  }

  /**
   * Clears the user, which also clears the login date and notifies onUserChanged, and clears the
   * password. The login name is kept, and the state is saved at once.
   */
  public AccountStore<User> logout(AppContext appContext)
  {
    if (ParserDebug.debug)
      ParserDebug.logDebug(this, "logout");
    setUser(null);
    loginInfo.setPassword(null, null);
    persist(appContext.getAppContext());
    return this;
  }

  /**
   * A null context saves nothing.
   */
  public final void persist(Context storeContext)
  {
    if (storeContext != null)
      saveBackup(storeContext);
  }

  protected abstract void saveExtra(Document doc, Node node);

  public AccountStore<User> updateLoginDate()
  {
    loginDate = new Date();
    return this;
  }

  /**
   * A non-null user stamps the login date with the current time, and null clears it. onUserChanged
   * runs only after both fields are updated.
   */
  public final AccountStore<User> setUser(User user)
  {
    this.user = user;
    if (user != null)
      updateLoginDate();
    else
      //noinspection AssignmentToNull
      loginDate = null;
    onUserChanged(user);
    return this;
  }
}

/*
 * Builds an in-memory list of contacts, either parsed from a plist stream or assembled by the
 * caller. The stream constructor walks each child of the plist root and turns it into a Contact.
 * Each of its sections (addresses, URLs, emails, person, phones, organization, free notes and text
 * notes) reads its own named keys from that node. Person, Urls, Phones, Addresses and Emails
 * extend ContactSection, which adds an optional header and footer and an abstract hasValues test.
 * Contact.isEmpty combines these tests to drop contacts that hold nothing. All fields are final
 * after construction, but the lists stay mutable.
 */
package app.article;

import android.content.Context;

import app.util.StringUtils;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class ContactList
{
  /**
   * Only the constructors fill this list: the stream constructor keeps non-empty contacts, and the
   * Iterable one keeps every non-null contact.
   */
  private final List<Contact> contacts = new ArrayList();

  public static final class Contact
  {
    private final Addresses addresses;
    private final Emails emails;

    private final String notes;
    private final Organization organization;
    private final Person persons;
    private final Phones phones;

    /**
     * Never null; it holds the non-null notes from the public constructor, or every child of the
     * plist text node.
     */
    private final List<TextNote> textNotes;
    private final Urls urls;

    /**
     * Any null section argument is replaced by a section built from a null plist node, so no
     * getter returns a null section. A null textNotes array and null entries in it are skipped.
     */
    public Contact(Addresses addresses, Urls urls, Emails emails, Person person, Phones phones, Organization organization, String notes, TextNote... textNotes)
    {
      this.textNotes = new ArrayList<TextNote>();
      this.addresses = (addresses == null) ? new Addresses(null) : addresses;
      this.urls = (urls == null) ? new Urls(null) : urls;
      this.emails = (emails == null) ? new Emails(null) : emails;
      this.persons = (person == null) ? new Person(null) : person;
      this.phones = (phones == null) ? new Phones(null) : phones;
      this.organization = (organization == null) ? new Organization(null) : organization;
      this.notes = notes;
      if (textNotes != null)
      {
        for (int index = 0; index < textNotes.length; index++)
        {
          if (textNotes[index] != null)
          {
            this.textNotes.add(textNotes[index]);
          }
        }
      }
    }

    /**
     * Every section reads from this same node, each by its own keys, so one node carries a
     * contact's whole record. Each child of the text node becomes a TextNote through its
     * toString().
     */
    private Contact(PlistParser.PlistNode plistNode)
    {
      this.textNotes = new ArrayList<TextNote>();
      this.addresses = new Addresses(plistNode);
      this.urls = new Urls(plistNode);
      this.emails = new Emails(plistNode);
      this.persons = new Person(plistNode);
      this.phones = new Phones(plistNode);
      this.organization = new Organization(plistNode);
      this.notes = PlistParser.PlistNode.getChildValue(plistNode, "Notizen");
      PlistParser.PlistNode child = PlistParser.PlistNode.getChild(plistNode, "Texte");
      if (child != null)
      {
        int size = child.size();
        for (int i = 0; i < size; i++)
        {
          this.textNotes.add(new TextNote(child.getChildAt(i).toString()));
        }
      }
    }

    public final Addresses getAddresses()
    {
      return this.addresses;
    }

    public final Emails getEmails()
    {
      return this.emails;
    }

    public final Organization getOrganization()
    {
      return this.organization;
    }

    public final String getNotes()
    {
      return this.notes;
    }

    public final Person getPerson()
    {
      return this.persons;
    }

    public final Phones getPhones()
    {
      return this.phones;
    }

    public final List<TextNote> getTextNotes()
    {
      return this.textNotes;
    }

    public final Urls getUrls()
    {
      return this.urls;
    }

    /**
     * Only section values count here, not headers or footers, so a contact whose sections carry
     * just a header still reports empty and the stream constructor drops it. Notes count when
     * non-null and non-empty. Any text note counts, even one with null text.
     */
    public final boolean isEmpty()
    {
      return !this.addresses.hasValues() && !this.urls.hasValues() && !this.emails.hasValues() && !this.persons.hasValues() && !this.phones.hasValues() && !this.organization.hasContent() && this.textNotes.size() <= 0 && !ContactSection.isNonEmpty(this.notes);
    }
  }

  /**
   * Its constructors are private, but the nested subclasses in this file can still call them.
   */
  private static abstract class ContactSection
  {
    private final String footer;
    private final String header;

    /**
     * Header and footer come from the given key names on the same node the subclass reads its own
     * fields from.
     */
    private ContactSection(PlistParser.PlistNode plistNode, String headerKey, String footerKey)
    {
      this.header = PlistParser.PlistNode.getChildValue(plistNode, headerKey);
      this.footer = PlistParser.PlistNode.getChildValue(plistNode, footerKey);
    }

    private ContactSection(String header, String footer)
    {
      this.header = header;
      this.footer = footer;
    }

    /**
     * True for any non-null string of length one or more, so whitespace counts: " " is non-empty,
     * while "" and null are not.
     */
    protected static final boolean isNonEmpty(String section)
    {
      return section != null && section.length() > 0;
    }

    public String getFooter()
    {
      return this.footer;
    }

    public String getHeader()
    {
      return this.header;
    }

    protected abstract boolean hasValues();

    /**
     * Stricter than hasValues alone: a section with only a footer is not empty here.
     */
    public boolean isEmpty()
    {
      return !isNonEmpty(this.header) && !isNonEmpty(this.footer) && !hasValues();
    }
  }

  public static final class Person extends ContactSection
  {
    private final String firstName;
    private final String lastName;
    private final String nameSuffix;
    private final String nickname;
    private final String photoPath;
    private final String secondName;
    private final String title;

    /**
     * All seven fields are read straight from the contact node, not from a child node as in Urls,
     * Phones and Emails.
     */
    private Person(PlistParser.PlistNode plistNode)
    {
      super(plistNode, "HeaderPerson", "FooterPerson");
      this.title = PlistParser.PlistNode.getChildValue(plistNode, "Titel");
      this.nameSuffix = PlistParser.PlistNode.getChildValue(plistNode, "Namenszusatz");
      this.firstName = PlistParser.PlistNode.getChildValue(plistNode, "Vorname");
      this.secondName = PlistParser.PlistNode.getChildValue(plistNode, "Vorname2");
      this.lastName = PlistParser.PlistNode.getChildValue(plistNode, "Name");
      this.nickname = PlistParser.PlistNode.getChildValue(plistNode, "Spitzname");
      this.photoPath = PlistParser.PlistNode.getChildValue(plistNode, "FotoPfad");
    }

    public Person(String header, String footer, String title, String nameSuffix, String firstName, String secondName, String lastName, String nickname, String photoPath)
    {
      super(header, footer);
      this.title = title;
      this.nameSuffix = nameSuffix;
      this.firstName = firstName;
      this.secondName = secondName;
      this.lastName = lastName;
      this.nickname = nickname;
      this.photoPath = photoPath;
    }

    @Override
    protected boolean hasValues()
    {
      // One non-empty field is enough; header and footer play no part.
      return isNonEmpty(this.title) || isNonEmpty(this.nameSuffix) || isNonEmpty(this.firstName) || isNonEmpty(this.secondName) || isNonEmpty(this.lastName) || isNonEmpty(this.nickname) || isNonEmpty(this.photoPath);
    }

    public final String getNameSuffix()
    {
      return this.nameSuffix;
    }

    public final String getFirstName()
    {
      return this.firstName;
    }

    public final String getSecondName()
    {
      return this.secondName;
    }

    public final String getNickname()
    {
      return this.nickname;
    }

    public final String getLastName()
    {
      return this.lastName;
    }

    public final String getTitle()
    {
      return this.title;
    }
  }

  public static final class Urls extends ContactSection
  {
    private final URI home;
    private final URI homepage;
    private final URI other;
    private final URI work;

    private Urls(PlistParser.PlistNode plistNode)
    {
      super(plistNode, "HeaderURL", "FooterURL");
      // URLs sit under a child node; whatever StringUtils.parseUri returns, null included, is
      // stored as is.
      PlistParser.PlistNode child = PlistParser.PlistNode.getChild(plistNode, "URL");
      this.home = StringUtils.parseUri(PlistParser.PlistNode.getChildValue(child, "Privat"));
      this.work = StringUtils.parseUri(PlistParser.PlistNode.getChildValue(child, "Arbeit"));
      this.other = StringUtils.parseUri(PlistParser.PlistNode.getChildValue(child, "Andere"));
      this.homepage = StringUtils.parseUri(PlistParser.PlistNode.getChildValue(child, "Homepage"));
    }

    public Urls(String header, String footer, URI home, URI work, URI other, URI homepage)
    {
      super(header, footer);
      this.home = home;
      this.work = work;
      this.other = other;
      this.homepage = homepage;
    }

    @Override
    protected boolean hasValues()
    {
      // Presence is tested by null alone, while the string-based sections also reject empty text.
      return (this.home != null) || (this.work != null) || (this.homepage != null) || (this.other != null);
    }

    public final URI getHomepage()
    {
      return this.homepage;
    }

    public final URI getWork()
    {
      return this.work;
    }

    public final URI getOther()
    {
      return this.other;
    }

    public final URI getHome()
    {
      return this.home;
    }
  }

  public static final class Phones extends ContactSection
  {
    private final String central;
    private final String faxPrivate;
    private final String faxWork;
    private final String iPhone;
    private final String mobile;
    private final String otherPhone;
    private final String pager;
    private final String privatePhone;
    private final String workPhone;

    private Phones(PlistParser.PlistNode plistNode)
    {
      super(plistNode, "HeaderPhone", "FooterPhone");
      // Numbers come from a child node of the contact and are kept as raw strings without parsing.
      PlistParser.PlistNode child = PlistParser.PlistNode.getChild(plistNode, "Telefon");
      this.privatePhone = PlistParser.PlistNode.getChildValue(child, "Privat");
      this.faxPrivate = PlistParser.PlistNode.getChildValue(child, "FaxPrivat");
      this.mobile = PlistParser.PlistNode.getChildValue(child, "Mobil");
      this.iPhone = PlistParser.PlistNode.getChildValue(child, "iPhone");
      this.workPhone = PlistParser.PlistNode.getChildValue(child, "Arbeit");
      this.faxWork = PlistParser.PlistNode.getChildValue(child, "FaxArbeit");
      this.central = PlistParser.PlistNode.getChildValue(child, "Zentrale");
      this.pager = PlistParser.PlistNode.getChildValue(child, "Pager");
      this.otherPhone = PlistParser.PlistNode.getChildValue(child, "Andere");
    }

    public Phones(String header, String footer, String privatePhone, String faxPrivate, String mobile, String iPhone, String workPhone, String faxWork, String central, String pager, String otherPhone)
    {
      super(header, footer);
      this.privatePhone = privatePhone;
      this.faxPrivate = faxPrivate;
      this.mobile = mobile;
      this.iPhone = iPhone;
      this.workPhone = workPhone;
      this.faxWork = faxWork;
      this.central = central;
      this.pager = pager;
      this.otherPhone = otherPhone;
    }

    @Override
    protected boolean hasValues()
    {
      return isNonEmpty(this.privatePhone) || isNonEmpty(this.faxPrivate) || isNonEmpty(this.mobile) || isNonEmpty(this.iPhone) || isNonEmpty(this.workPhone) || isNonEmpty(this.faxWork) || isNonEmpty(this.central) || isNonEmpty(this.pager) || isNonEmpty(this.otherPhone);
    }

    public final String getCentral()
    {
      return this.central;
    }

    public final String getIPhone()
    {
      return this.iPhone;
    }

    public final String getWorkPhone()
    {
      return this.workPhone;
    }

    public final String getFaxWork()
    {
      return this.faxWork;
    }

    public final String getMobile()
    {
      return this.mobile;
    }

    public final String getOtherPhone()
    {
      return this.otherPhone;
    }

    public final String getPager()
    {
      return this.pager;
    }

    public final String getPrivatePhone()
    {
      return this.privatePhone;
    }

    public final String getFaxPrivate()
    {
      return this.faxPrivate;
    }
  }

  /**
   * Not a ContactSection, so it has no header or footer; its three fields are read straight from
   * the contact node.
   */
  public static final class Organization
  {
    private final String company;
    private final String department;
    private final String position;

    private Organization(PlistParser.PlistNode plistNode)
    {
      this.company = PlistParser.PlistNode.getChildValue(plistNode, "Firma");
      this.department = PlistParser.PlistNode.getChildValue(plistNode, "Abteilung");
      this.position = PlistParser.PlistNode.getChildValue(plistNode, "Position");
    }

    public Organization(String company, String department, String position)
    {
      this.company = company;
      this.department = department;
      this.position = position;
    }

    /**
     * Private, yet Contact.isEmpty can call it, because nested classes share access to private
     * members of the enclosing class.
     */
    private final boolean hasContent()
    {
      return ContactSection.isNonEmpty(this.company) || ContactSection.isNonEmpty(this.department) || ContactSection.isNonEmpty(this.position);
    }

    public final String getCompany()
    {
      return this.company;
    }

    public final String getDepartment()
    {
      return this.department;
    }

    public final String getPosition()
    {
      return this.position;
    }
  }

  public static final class Addresses extends ContactSection
  {
    private final Address2 home;
    private final Address2 other;
    private final Address2 work;

    /**
     * When parsed, each of the three addresses is built from its own child node and is never null,
     * though the public constructor may leave any of them null.
     */
    private Addresses(PlistParser.PlistNode plistNode)
    {
      super(plistNode, "HeaderAdresse", "FooterAdresse");
      this.home = new Address2(PlistParser.PlistNode.getChild(plistNode, "AdressePrivat"));
      this.work = new Address2(PlistParser.PlistNode.getChild(plistNode, "AdresseArbeit"));
      this.other = new Address2(PlistParser.PlistNode.getChild(plistNode, "AdresseAndere"));
    }

    public Addresses(String header, String footer, Address2 home, Address2 work, Address2 other)
    {
      super(header, footer);
      this.home = home;
      this.work = work;
      this.other = other;
    }

    @Override
    protected boolean hasValues()
    {
      // Checks for null first because of the public constructor; content in any one address is
      // enough.
      return (this.home != null && this.home.hasContent()) || (this.work != null && this.work.hasContent()) || (this.other != null && this.other.hasContent());
    }

    public final Address2 getWork()
    {
      return this.work;
    }

    public final Address2 getOther()
    {
      return this.other;
    }

    public final Address2 getHome()
    {
      return this.home;
    }
  }

  public static final class Address2
  {
    private final String city;
    private final String code;
    private final String country;
    private final String state;
    private final String street;
    private final String street2;
    private final String street3;
    private final String zip;

    /**
     * The node here is the address child node that Addresses passes in, not the contact node.
     */
    private Address2(PlistParser.PlistNode plistNode)
    {
      this.street = PlistParser.PlistNode.getChildValue(plistNode, "Street");
      this.street2 = PlistParser.PlistNode.getChildValue(plistNode, "Street2");
      this.street3 = PlistParser.PlistNode.getChildValue(plistNode, "Street3");
      this.zip = PlistParser.PlistNode.getChildValue(plistNode, "Zip");
      this.state = PlistParser.PlistNode.getChildValue(plistNode, "State");
      this.code = PlistParser.PlistNode.getChildValue(plistNode, "Code");
      this.country = PlistParser.PlistNode.getChildValue(plistNode, "Country");
      this.city = PlistParser.PlistNode.getChildValue(plistNode, "City");
    }

    public Address2(String street, String street2, String street3, String zip, String state, String code, String country, String city)
    {
      this.street = street;
      this.street2 = street2;
      this.street3 = street3;
      this.zip = zip;
      this.state = state;
      this.code = code;
      this.country = country;
      this.city = city;
    }

    private final boolean hasContent()
    {
      return ContactSection.isNonEmpty(this.street) || ContactSection.isNonEmpty(this.street2) || ContactSection.isNonEmpty(this.street3) || ContactSection.isNonEmpty(this.zip) || ContactSection.isNonEmpty(this.state) || ContactSection.isNonEmpty(this.code) || ContactSection.isNonEmpty(this.country) || ContactSection.isNonEmpty(this.city);
    }

    public final String getCity()
    {
      return this.city;
    }

    public final String getCode()
    {
      return this.code;
    }

    public final String getCountry()
    {
      return this.country;
    }

    public final String getState()
    {
      return this.state;
    }

    public final String getStreet()
    {
      return this.street;
    }

    public final String getStreet2()
    {
      return this.street2;
    }

    public final String getStreet3()
    {
      return this.street3;
    }

    public final String getZip()
    {
      return this.zip;
    }

    public final boolean isEmpty()
    {
      return !hasContent();
    }

    /**
     * The result depends only on CountryCode.current(), not on this address's country or code
     * field, so every Address2 gives the same answer at a given moment.
     */
    public final boolean isUsAddress()
    {
      return CountryCode.current() == CountryCode.ctyUs;
    }
  }

  public static final class Emails extends ContactSection
  {
    private final String home;
    private final String other;
    private final String work;

    private Emails(PlistParser.PlistNode plistNode)
    {
      super(plistNode, "HeaderEmail", "FooterEmail");
      // Addresses come from a child node and are kept as plain strings without checks.
      PlistParser.PlistNode child = PlistParser.PlistNode.getChild(plistNode, "Email");
      this.home = PlistParser.PlistNode.getChildValue(child, "Privat");
      this.work = PlistParser.PlistNode.getChildValue(child, "Arbeit");
      this.other = PlistParser.PlistNode.getChildValue(child, "Andere");
    }

    public Emails(String header, String footer, String home, String work, String other)
    {
      super(header, footer);
      this.home = home;
      this.work = work;
      this.other = other;
    }

    @Override
    protected boolean hasValues()
    {
      return isNonEmpty(this.home) || isNonEmpty(this.work) || isNonEmpty(this.other);
    }

    public final String getWork()
    {
      return this.work;
    }

    public final String getOther()
    {
      return this.other;
    }

    public final String getHome()
    {
      return this.home;
    }
  }

  public ContactList(Context context, int rawStreamId)
  {
    // Opens a raw resource by id and hands over the stream, which the stream constructor then
    // closes.
    this(FileUtils.openRawStream(context, rawStreamId));
  }

  public ContactList(InputStream stream)
  {
    // The whole stream is parsed before any contact is built; each root child is one contact
    // record.
    PlistParser.PlistNode root = new PlistParser(stream).getRoot();
    int count = PlistParser.PlistNode.countOf(root);
    for (int i = 0; i < count; i++)
    {
      Contact contact = new Contact(root.getChildAt(i));
      // Contacts with no values anywhere are dropped, so the list can end up shorter than count.
      if (!contact.isEmpty())
      {
        this.contacts.add(contact);
      }
    }
    // Closes the stream once all contacts are built, so callers must not reuse it.
    StreamUtils.closeQuietly(stream);
  }

  /**
   * Takes contacts as given: a null iterable leaves the list empty and null entries are skipped,
   * but empty contacts are kept, unlike in the stream constructor.
   */
  public ContactList(Iterable<Contact> contactList)
  {
    if (contactList != null)
    {
      for (Contact contact : contactList)
      {
        if (contact != null)
        {
          this.contacts.add(contact);
        }
      }
    }
  }

  /**
   * Returns the backing list itself, so changes made by callers show up in this object.
   */
  public final List<Contact> getContacts()
  {
    return this.contacts;
  }

  /**
   * The text may be null; Contact.isEmpty counts a note either way.
   */
  public static final class TextNote
  {
    private final String text;

    public TextNote(String text)
    {
      this.text = text;
    }

    public final String getText()
    {
      return this.text;
    }
  }
}

package dao.rpc

import javax.inject.Inject

import dao.rpc.ServiceRpc._
import domain.input.{ContactDuplicateInput, ContactInput, ResultCreate}
import domain.output.ContactOutput
import play.api.libs.json.Json

/**
  * Contacts of the referential service, over RPC. A failed create, duplicate or update gives an
  * empty ResultCreate; a contact that cannot be read throws.
  */
class ContactDao @Inject()(rpc: ServiceRpc) {
  private val failed = ResultCreate(None, None, None, None)

  def createContact(contact: ContactOutput): ResultCreate =
    rpc.call[ResultCreate](REFERENTIAL_EXCHANGE, CONTACT_CREATE, Json.toJson(contact)).getOrElse(failed)

  def getContact(id: Int): ContactInput =
    rpc.call[ContactInput](REFERENTIAL_EXCHANGE, CONTACT_READ, Json.toJson(id))
      .getOrElse(throw new NoSuchElementException("Contact not found: " + id))

  def updateContact(contact: ContactInput): ResultCreate =
    rpc.call[ResultCreate](REFERENTIAL_EXCHANGE, CONTACT_UPDATE, Json.toJson(contact)).getOrElse(failed)

  def duplicateContact(contact: ContactDuplicateInput): ResultCreate =
    rpc.call[ResultCreate](REFERENTIAL_EXCHANGE, CONTACT_DUPLICATE, Json.toJson(contact)).getOrElse(failed)
}
